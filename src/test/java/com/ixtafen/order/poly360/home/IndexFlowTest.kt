package com.ixtafen.order.poly360.home

import android.view.View
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.activity.StarActivity
import com.ixtafen.order.poly360.activity.StarListActivity
import com.ixtafen.order.poly360.ui.PKBannerView
import com.ixtafen.order.poly360.ui.PolygonItemView
import com.cyvanix.framework.ui.BaseRecyclerView
import com.ixtafen.order.poly360.game.GameFixture
import com.ixtafen.order.poly360.utils.AppConfigUtil
import dao.ResDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdk.EyewindSdk2

/** The home screen's pages, locks, star layout and PK launcher (its list opening a level is GamePlayTest's start). */
@RunWith(AppStartRunner::class)
class IndexFlowTest {

    /** The top of a home view in the window, as laid out. */
    private fun IndexActivity.top(id: Int) = IntArray(2).also { findViewById<View>(id).getLocationInWindow(it) }[1]

    @Test
    fun aLockedLevelIsUnlockedByARewardedVideo() {
        // On the default channel ("jrtt") every level is open; another channel keeps the locks.
        EyewindSdk2.getLocalConfig().setChannel("test")
        // Consent, the policy and the real-name check given at an earlier start: the first
        // screen's launch flow passes and starts the ad network.
        GameFixture.consentedAtAnEarlierStart()
        val home = GameFixture.openHome()
        val locked = GameFixture.levels(home).first { it.isLock && it.lockType != 3 }
        GameFixture.tapLevel(home, locked.code)
        val offer = ShadowDialog.getLatestDialog()
        assertTrue(offer.isShowing)
        assertEquals(null, shadowOf(home).nextStartedActivity)
        offer.findViewById<android.view.View>(R.id.llVideo).performClick()
        GameFixture.idle(1000)
        assertEquals(1, ResDao.findByCode(locked.code).buyState)
        assertEquals(locked.code, shadowOf(home).nextStartedActivity.getStringExtra("code"))
    }

    @Test
    fun theBarSwitchesBetweenTheLevelsAndTheStarPage() {
        val home = GameFixture.openHome()
        GameFixture.idle(100)
        val levels = home.findViewById<BaseRecyclerView>(R.id.indexRecyclerView)
        val stars = home.findViewById<View>(R.id.starLayout)
        // As laid out on the screen, the level page shows rows and the star page is hidden.
        assertTrue(levels.isShown && levels.height > 0 && levels.childCount > 1)
        // Its list and PK button end above the navigation bar, so nothing of it is out of reach.
        assertTrue(home.top(R.id.indexRecyclerView) + levels.height <= home.top(R.id.pkBannerView))
        assertTrue(home.top(R.id.rlPkStart) + home.findViewById<View>(R.id.rlPkStart).height <= home.top(R.id.pkBannerView))
        // A level row draws its polygon outlines, so the view that holds them has a size.
        val row = levels.findViewHolderForAdapterPosition(3)!!.itemView
        assertTrue(row.findViewById<View>(R.id.polygonItemView).height > 0)
        // Once bound, the outlines spin in: the spin runs its progress from 0 to 1 in 1380 ms.
        GameFixture.idle(1400)
        val progress = PolygonItemView::class.java.getDeclaredField("progress").apply { isAccessible = true }
        assertEquals(1f, progress.getFloat(row.findViewById(R.id.polygonItemView)))
        assertEquals(View.INVISIBLE, stars.visibility)
        // The star page's header and its last row open the star levels and the star list.
        val header = GameFixture.starLayoutHeader(home)
        assertTrue(stars.isShown)
        assertTrue(!levels.isShown)
        header.findViewById<View>(R.id.tvBuy).performClick()
        assertEquals(StarActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        val starList = stars.findViewById<BaseRecyclerView>(R.id.recyclerView)
        starList.findViewHolderForAdapterPosition(starList.adapter!!.itemCount - 1)!!.itemView.performClick()
        assertEquals(StarListActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        GameFixture.tapTab(home, 1)
        assertTrue(levels.isShown)
        assertEquals(View.INVISIBLE, stars.visibility)
    }

    @Test
    fun backFromThePkLauncherShowsTheLevelPageAlone() {
        AppConfigUtil.GAME_COMPLETE_NUM.value(IndexActivity.pkUnlockLevel)
        val home = GameFixture.openHome()
        GameFixture.tapTab(home, 2)
        // The bar's PK tab opens the launcher over both pages.
        GameFixture.tapTab(home, 0)
        GameFixture.idle(1000)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.pkLauncherAnimView).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.conIndex).visibility)
        // Its text and start button end above the bar's tabs.
        val launcher = home.findViewById<View>(R.id.pkLauncherAnimView)
        assertTrue(home.top(R.id.pkLauncherAnimView) + launcher.height <= home.top(R.id.pkBannerView))
        home.onBackPressed()
        GameFixture.idle(1000)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.conIndex).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.starLayout).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.pkLauncherAnimView).visibility)
        assertEquals(1, home.findViewById<PKBannerView>(R.id.pkBannerView).selectPosition)
    }
}
