package com.ixtafen.order.poly360.game

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.activity.GameActivity
import com.ixtafen.order.poly360.game.GameFixture.CHANNEL
import com.ixtafen.order.poly360.game.GameFixture.idle
import com.ixtafen.order.poly360.game.GameFixture.waitFor
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import dao.ResDao
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import storage.LevelStore

/** The game's job: a level opened from the home list as the player opens it, played on the Dart side. */
@RunWith(AppStartRunner::class)
class GamePlayTest {

    /**
     * This reads the private field "levelTimer" by reflection; renaming it breaks these tests.
     */
    private val GameActivity.levelTimer
        get() = GameActivity::class.java.getDeclaredField("levelTimer").apply { isAccessible = true }
            .get(this) as com.ixtafen.order.poly360.activity.TimerCounterTask

    /** The level timer, held still at the given number of seconds. */
    private fun GameActivity.playedFor(seconds: Int) {
        // The timer is stopped before count is set, so no tick moves it and the save reads exactly
        // the seconds given.
        levelTimer.apply {
            stopTimer()
            count = seconds
        }
    }

    @Test
    fun aLevelOpenedFromHomeIsPlayedOnTheDartSideCompletesAndIsSaved() {
        val home = GameFixture.openHome()
        val levels = GameFixture.levels(home)
        // A title row, then the levels; star levels stay on the star layout.
        assertEquals(ImageInfo.TYPE_TITLE, levels[0].type)
        // Levels 1 and 10 are rated on the game's five-star scale and span the row.
        assertEquals(listOf(ImageInfo.TYPE_BIG, ImageInfo.TYPE_SMALL), levels.subList(1, 3).map { it.type })
        // Lock type 4 marks star levels, and none of them appear in the home list.
        assertTrue(ResDao.getList(4).none { star -> levels.any { it.code == star.code } })
        GameFixture.tapLevel(home, "001.svg")
        val opened = shadowOf(home).nextStartedActivity
        val game = Robolectric.buildActivity(GameActivity::class.java, opened).setup().get()
        idle(100)
        val dart = GameFixture.dart()
        // The picture is hidden content: its read fails, so no "init" goes to Dart.
        assertTrue(dart.getInvocations(CHANNEL).none { it.method == "init" })

        // A progress of 0.5 shows as "50%".
        dart.callFromDart(CHANNEL, "progressChange", 0.5)
        idle()
        assertTrue(game.findViewById<TextView>(R.id.tvProgress).text.contains("50%"))

        game.playedFor(20)
        // SUCCESS means the handler answered without throwing.
        val reply = dart.callFromDart(CHANNEL, "didComplete", null)
        assertEquals(DartExecutor.Reply.Status.SUCCESS, reply.status)
        // The save runs on a worker thread. Status 1 with completeNum 1 is the first clear.
        waitFor { LevelStore.getLevel("001.svg").let { it.status == 1 && it.completeNum == 1 } }
        // The best time is the 20 s the timer was held at.
        assertEquals(20, LevelStore.getLevel("001.svg").bestTime)
        waitFor { AppConfigUtil.GAME_COMPLETE_NUM.value() == 1 }
        assertTrue(dart.getInvocations(CHANNEL).any { it.method == "snapshot" })

        // The complete view: after its animations the result carries the level's code.
        idle(8000)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.conLayoutContent).visibility)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.ivNextBig).visibility)
        // Level 4 uses the three-star scale: the outer two star slots stay hidden.
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.ivStar1).visibility)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.ivStar3).visibility)
        // The result is set before the next button is tapped.
        assertEquals(Activity.RESULT_OK, shadowOf(game).resultCode)
        assertEquals("001.svg", shadowOf(game).resultIntent.getStringExtra("code"))

        // tap, not performClick, gets past the click throttle.
        GameFixture.tap(game.findViewById(R.id.ivNextBig))
        assertTrue(game.isFinishing)

        // Back home, the level's three stars reach the balance in the title row and the star layout.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(game).resultIntent)
        // Here 20 s on level 4 gives the full three stars of its scale.
        waitFor { GameFixture.levels(home)[0].titleStarNum == 3 }
        assertEquals("3", GameFixture.starLayoutHeader(home).findViewById<TextView>(R.id.tvStarNum).text.toString())
    }

    @Test
    fun aReplayedFinishedLevelKeepsTimingAfterTheAppIsLeftAndResumed() {
        GameFixture.launch()
        // Marked finished before home opens, so the tap opens a replay with "isFinish".
        LevelStore.setComplete("001.svg", true)
        val home = GameFixture.openHome()
        GameFixture.tapLevel(home, "001.svg")
        val opened = shadowOf(home).nextStartedActivity
        assertTrue(opened.getBooleanExtra("isFinish", false))
        val controller = Robolectric.buildActivity(GameActivity::class.java, opened).setup()
        val game = controller.get()
        idle(100)
        GameFixture.tap(game.findViewById(R.id.ivRestart))
        // The restart starts the timer; the wait is for its first tick.
        waitFor { game.levelTimer.count > 0 }

        controller.pause()
        val atPause = game.levelTimer.count
        controller.resume()
        // The timer counts on the wall clock, so 2.1 s of sleep must raise the count after resume.
        Thread.sleep(2100)
        assertTrue("the replay's timer stood still after resume at ${game.levelTimer.count}s", game.levelTimer.count > atPause)
    }
}
