package com.ixtafen.order.poly360.home

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.game.GameFixture
import dao.ResDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdk.EyewindSdk2

/** The home screen's locks (its list opening a level is GamePlayTest's start). */
@RunWith(AppStartRunner::class)
class IndexFlowTest {

    @Test
    fun aLockedLevelIsUnlockedByARewardedVideo() {
        // On the default channel ("jrtt") every level is open; another channel keeps the locks.
        EyewindSdk2.getLocalConfig().setChannel("test")
        // Consent given at an earlier start: the first screen starts the ad network.
        EyewindSdk2.setAgreePrivacy(true)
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
}
