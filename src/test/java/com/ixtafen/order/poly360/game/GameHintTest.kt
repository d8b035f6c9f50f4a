/*
 * Checks the hint button of a level opened through GameFixture.openLevel. The tip count is set and
 * the help tutorial turned off before the level opens. With tips left, a tap spends one, shows the
 * hint panel, marks the level as tipped and asks Dart for an unblurred snapshot. With no tips, the
 * button reads "AD" and a tap opens a dialog offering a video or VIP.
 */
package com.ixtafen.order.poly360.game

import android.view.View
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.activity.GameActivity
import com.ixtafen.order.poly360.activity.ShopActivity
import com.ixtafen.order.poly360.dialog.NoVideoDialog
import com.ixtafen.order.poly360.dialog.VideoTipDialog
import com.ixtafen.order.poly360.game.GameFixture.CHANNEL
import com.ixtafen.order.poly360.game.GameFixture.idle
import com.ixtafen.order.poly360.ui.ImageTipView
import com.ixtafen.order.poly360.utils.AppConfigUtil
import dao.ResDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppStartRunner::class)
class GameHintTest {

    private fun openLevel(tips: Int): GameActivity {
        // Both config values are written before the activity is built, so it reads them during
        // setup.
        AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value(false)
        AppConfigUtil.Tools_Tip_Num.value(tips)
        return GameFixture.openLevel()
    }

    @Test
    fun aHintSpendsOneTipAndAsksDartForTheHintPicture() {
        val game = openLevel(2)
        game.findViewById<View>(R.id.tvTip).performClick()
        idle()
        assertEquals(1, AppConfigUtil.Tools_Tip_Num.value())
        // The button text mirrors the remaining count: 2 tips minus 1 shows "1".
        assertEquals("1", game.findViewById<ImageTipView>(R.id.tvTip).text)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.llTip).visibility)
        assertTrue(ResDao.findByCode("001.svg").isTip)
        // The last snapshot call on the channel is the one the hint made, and its arguments arrive
        // as a map.
        val snapshot = GameFixture.dart().getInvocations(CHANNEL).last { it.method == "snapshot" }
        assertEquals(false, (snapshot.arguments as Map<*, *>)["blur"])
        // Showing the hint again in this level is free.
        game.findViewById<View>(R.id.tvTip).performClick()
        assertEquals(1, AppConfigUtil.Tools_Tip_Num.value())
    }

    @Test
    fun withNoTipsLeftTheDialogOffersAVideoOrVipInTheShop() {
        val game = openLevel(0)
        assertEquals("AD", game.findViewById<ImageTipView>(R.id.tvTip).text)
        game.findViewById<View>(R.id.tvTip).performClick()
        val dialog = ShadowDialog.getLatestDialog() as VideoTipDialog
        assertTrue(dialog.isShowing)
        assertEquals(game.getString(R.string.buy_vip), dialog.findViewById<TextView>(R.id.tvPriceAll).text.toString())
        // Opening the dialog spends nothing: the count stays 0 and the level is not marked as
        // tipped.
        assertEquals(0, AppConfigUtil.Tools_Tip_Num.value())
        assertFalse(ResDao.findByCode("001.svg").isTip)

        dialog.findViewById<View>(R.id.llVip).performClick()
        // Robolectric records the intent the VIP row started without running the shop.
        assertEquals(ShopActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)

        // No video is ready: the video button says so instead.
        game.findViewById<View>(R.id.tvTip).performClick()
        (ShadowDialog.getLatestDialog() as VideoTipDialog).findViewById<View>(R.id.llVideo).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is NoVideoDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
