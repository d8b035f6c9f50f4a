package com.ixtafen.order.poly360.game

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.GameActivity
import com.ixtafen.order.poly360.game.GameFixture.CHANNEL
import com.ixtafen.order.poly360.game.GameFixture.idle
import com.ixtafen.order.poly360.model.enums.BgEnum
import com.ixtafen.order.poly360.utils.AppConfigUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.ixtafen.order.poly360.AppStartRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import util.Prefs

/** The game's rewarded videos, through the app's ad chain down to the ad network stand-in. */
// Each test one app start: InitContentProvider injects the ad chain, then MyApplication runs.
@RunWith(AppStartRunner::class)
class GameVideoTest {
    /**
     * This is reassigned in the double-stars test, since each clear ends the level and a fresh one
     * is opened.
     */
    private lateinit var game: GameActivity

    @Before
    fun setUp() {
        // Consent, the policy and the real-name check given at an earlier start: the first
        // screen's launch flow passes and starts the ad network.
        GameFixture.consentedAtAnEarlierStart()
        AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value(false)
        game = GameFixture.openLevel()
        // Every test needs a video ready; without one the video buttons open NoVideoDialog
        // instead.
        assertTrue(IxtafenAd.hasVideo(game))
    }

    @Test
    fun aSkipPaidWithAVideoCompletesTheLevel() {
        // 3 s after a hint the help button turns into skip.
        AppConfigUtil.Tools_Tip_Num.value(1)
        game.findViewById<android.view.View>(R.id.tvTip).performClick()
        // 4000 ms covers the 3 s switch to skip.
        idle(4000)
        GameFixture.tap(game.findViewById(R.id.tvHelp))
        idle(500)
        // Paying with the video asks Dart to finish the picture through "complete".
        assertTrue(GameFixture.dart().getInvocations(CHANNEL).any { it.method == "complete" })
        // Dart answers with didComplete: the level ends and returns its code.
        GameFixture.dart().callFromDart(CHANNEL, "didComplete", null)
        idle(8000)
        assertEquals(Activity.RESULT_OK, shadowOf(game).resultCode)
        // The save runs on a worker thread.
        GameFixture.waitFor { storage.LevelStore.getLevel("001.svg").status == 1 }
    }

    @Test
    fun aDoubleStarsRewardKeepsItsTotalWhenTheHomeReloads() {
        // The offer comes at random, on one clear in five: the level is cleared until it shows.
        var clears = 0
        // At one in five, 60 clears in a row without the offer happen with a chance of 0.8^60,
        // about 1.5 in a million.
        while (true) {
            GameFixture.dart().callFromDart(CHANNEL, "didComplete", null)
            idle(1000)
            if (game.findViewById<View>(R.id.conDouble).visibility == View.VISIBLE) break
            check(++clears < 60) { "no double-stars offer" }
            // The same intent opens the level afresh.
            game = Robolectric.buildActivity(GameActivity::class.java, game.intent).setup().get().also { idle(100) }
        }
        GameFixture.tap(game.findViewById(R.id.tvDouble))
        idle(1000)
        // Level 4 earns three stars, doubled by the video: the screen shows six at once.
        assertEquals(6, AppConfigUtil.GAME_STAR_PLAY.value<Int>())
        // GAME_STAR_DOUBLE holds the extra three, GAME_STAR_PLAY the total of six.
        assertEquals(3, AppConfigUtil.GAME_STAR_DOUBLE.value<Int>())
        GameFixture.openHome()
        // Reopening home must not add the doubled stars a second time.
        assertEquals(6, AppConfigUtil.GAME_STAR_PLAY.value<Int>())
    }

    @Test
    fun aLockedBackgroundIsUnlockedByAVideoAndSentToDart() {
        // The enum order is taken as the list order, so this index is used as the adapter
        // position.
        val locked = BgEnum.values().indexOfFirst { it.isLock }
        val name = BgEnum.values()[locked].name
        val list = game.findViewById<RecyclerView>(R.id.bgRecyclerView)
        list.scrollToPosition(locked)
        idle(100)
        GameFixture.tap(list.findViewHolderForAdapterPosition(locked)!!.itemView)
        idle(500)
        assertTrue(Prefs.getBoolean("app_bg_buy_his_$name", false))
        assertEquals(name, AppConfigUtil.SETTING_BG_NAME.value())
        val change = GameFixture.dart().getInvocations(CHANNEL).last { it.method == "changeBackground" }
        // Only type 2 backgrounds go to Dart with a radial gradient.
        assertEquals(BgEnum.values()[locked].type == 2, (change.arguments as Map<*, *>)["gradientType"] == "radial")
    }
}
