/*
 * Opens CheckActivity after GameFixture.launch and clicks the ivOrder view. It then expects one
 * row per ResDao level, each showing the failed state label.
 */
package com.ixtafen.order.poly360

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.order.poly360.activity.CheckActivity
import com.ixtafen.order.poly360.game.GameFixture
import dao.ResDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.ixtafen.order.poly360.R as OrderR

@RunWith(AppStartRunner::class)
class CheckActivityTest {
    @Test
    fun hiddenLevelPicturesAreMarkedFailed() {
        GameFixture.launch()
        val activity = Robolectric.buildActivity(CheckActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(OrderR.id.recyclerView)
        activity.findViewById<android.view.View>(OrderR.id.ivOrder).performClick()
        // The sleep and idle let work started by the click finish before the rows are read.
        Thread.sleep(500)
        GameFixture.idle()
        // A tall manual layout makes the RecyclerView bind every row, since childCount counts only
        // laid-out children.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        val states = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(OrderR.id.tvState).text.toString() }
        // Every imported level, the star levels too.
        assertEquals(ResDao.getList().size, states.size)
        states.forEach { assertEquals("失败", it) }
    }
}
