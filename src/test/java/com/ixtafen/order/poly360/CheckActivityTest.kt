package com.ixtafen.order.poly360

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvanix.framework.base.BaseApplication
import com.ixtafen.order.poly360.activity.CheckActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ixtafen.order.poly360.R as OrderR

@RunWith(RobolectricTestRunner::class)
class CheckActivityTest {
    @Test
    fun hiddenLevelPicturesAreMarkedFailed() {
        val app = RuntimeEnvironment.getApplication()
        // What the application does at start: the database and the cached Flutter engine.
        if (BaseApplication.getContext() == null) BaseApplication.init(app)
        if (FlutterEngineCache.getInstance().get("engine") == null) {
            FlutterEngineCache.getInstance().put("engine", FlutterEngine(app).apply {
                dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            })
        }
        val activity = Robolectric.buildActivity(CheckActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(OrderR.id.recyclerView)
        activity.findViewById<android.view.View>(OrderR.id.ivOrder).performClick()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        val states = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(OrderR.id.tvState).text.toString() }
        assertEquals(list.adapter!!.itemCount, states.size)
        states.forEach { assertEquals("失败", it) }
    }
}
