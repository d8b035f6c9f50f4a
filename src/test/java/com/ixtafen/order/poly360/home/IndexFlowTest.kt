package com.ixtafen.order.poly360.home

import android.app.Activity
import android.os.Looper
import com.cyvanix.framework.ui.BaseRecyclerView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.activity.GameActivity
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import dao.ResDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdk.EyewindSdk2
import java.time.Duration

/** The home screen: the intro page imports the levels, the list opens a level or unlocks it. */
@RunWith(AppStartRunner::class)
class IndexFlowTest {

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun openHome(): IndexActivity {
        AppConfigUtil.IS_Tutorial.value(false)
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 15_000
        while (levels(home).size < 2) {
            check(System.currentTimeMillis() < end) { "the level list never loaded" }
            Thread.sleep(10)
            idle(50)
        }
        return home
    }

    @Suppress("UNCHECKED_CAST")
    private fun levels(home: IndexActivity): List<ImageInfo> =
        ((home.findViewById<BaseRecyclerView>(R.id.recyclerView).adapter as? com.cyvanix.framework.base.BaseRecyclerAdapter<*, ImageInfo>)?.list).orEmpty()

    private fun tap(home: IndexActivity, code: String) {
        val list = home.findViewById<BaseRecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 20_000)
        val position = levels(home).indexOfFirst { it.code == code }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun homeListsTheLevelsAndOpensOneInTheGame() {
        val home = openHome()
        val codes = levels(home).map { it.code }
        // A title row, then the levels; star levels stay on the star layout.
        assertEquals(ImageInfo.TYPE_TITLE, levels(home)[0].type)
        assertTrue(codes.contains("001.svg") && ResDao.getList(4).none { codes.contains(it.code) })
        tap(home, "001.svg")
        val game = started(home)
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        assertEquals("001.svg", game.getStringExtra("code"))
    }

    @Test
    fun aLockedLevelIsUnlockedByARewardedVideo() {
        // On the default channel ("jrtt") every level is open; another channel keeps the locks.
        EyewindSdk2.getLocalConfig().setChannel("test")
        // Consent, the policy and the real-name check given at an earlier start: the home screen's
        // launch flow passes and starts the ad network.
        EyewindSdk2.setAgreePrivacy(true)
        RuntimeEnvironment.getApplication().getSharedPreferences(".ads", 0).edit()
            .putBoolean("isAcceptPolicy", true).putBoolean("hasCheckRealName", true).commit()
        val home = openHome()
        val locked = levels(home).first { it.isLock && it.lockType != 3 }
        tap(home, locked.code)
        val offer = ShadowDialog.getLatestDialog()
        assertTrue(offer.isShowing)
        assertEquals(null, started(home))
        offer.findViewById<android.view.View>(R.id.llVideo).performClick()
        idle(1000)
        assertEquals(1, ResDao.findByCode(locked.code).buyState)
        assertEquals(locked.code, started(home).getStringExtra("code"))
    }
}
