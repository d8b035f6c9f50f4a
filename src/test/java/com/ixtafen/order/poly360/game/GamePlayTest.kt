package com.ixtafen.order.poly360.game

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.GameActivity
import com.ixtafen.order.poly360.activity.ShopActivity
import com.ixtafen.order.poly360.game.GameFixture.CHANNEL
import com.ixtafen.order.poly360.game.GameFixture.idle
import com.ixtafen.order.poly360.game.GameFixture.waitFor
import com.ixtafen.order.poly360.utils.AppConfigUtil
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.LevelStore

@RunWith(RobolectricTestRunner::class)
class GamePlayTest {
    private lateinit var dart: DartExecutor

    @Before
    fun setUp() {
        dart = GameFixture.start()
        AppConfigUtil.GAME_COMPLETE_NUM.value(0)
        AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value(false)
        GameFixture.level("a.svg")
    }

    @After
    fun tearDown() = GameFixture.stop()

    /** Opens level 12 through GameActivity.startLevel, as the level lists do (from any AppActivity). */
    private fun openLevel(): GameActivity {
        val host = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        GameActivity.startLevel(host, 101, 12, "res/a.svg", "a.svg", false, false, false, 0, false, 0, 0)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val game = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        idle(100)
        return game
    }

    /** The level timer, held still at the given number of seconds. */
    private fun GameActivity.playedFor(seconds: Int) {
        val field = GameActivity::class.java.getDeclaredField("levelTimer").apply { isAccessible = true }
        (field.get(this) as com.ixtafen.order.poly360.activity.TimerCounterTask).apply {
            stopTimer()
            count = seconds
        }
    }

    @Test
    fun aLevelPlayedOnTheDartSideCompletesAndIsSaved() {
        val game = openLevel()
        // The picture is hidden content: its read fails, so no "init" goes to Dart.
        assertTrue(dart.getInvocations(CHANNEL).none { it.method == "init" })

        dart.callFromDart(CHANNEL, "progressChange", 0.5)
        idle()
        assertTrue(game.findViewById<TextView>(R.id.tvProgress).text.contains("50%"))

        game.playedFor(20)
        val reply = dart.callFromDart(CHANNEL, "didComplete", null)
        assertEquals(DartExecutor.Reply.Status.SUCCESS, reply.status)
        waitFor { LevelStore.getLevel("a.svg").let { it.status == 1 && it.completeNum == 1 } }
        assertEquals(20, LevelStore.getLevel("a.svg").bestTime)
        waitFor { AppConfigUtil.GAME_COMPLETE_NUM.value() == 1 }
        assertTrue(dart.getInvocations(CHANNEL).any { it.method == "snapshot" })

        // The complete view: after its animations the result carries the level's code.
        idle(8000)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.conLayoutContent).visibility)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.ivNextBig).visibility)
        // Level 12 uses the three-star scale: the outer two star slots stay hidden.
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.ivStar1).visibility)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.ivStar3).visibility)
        assertEquals(Activity.RESULT_OK, shadowOf(game).resultCode)
        assertEquals("a.svg", shadowOf(game).resultIntent.getStringExtra("code"))

        GameFixture.tap(game.findViewById(R.id.ivNextBig))
        assertTrue(game.isFinishing)
    }
}
