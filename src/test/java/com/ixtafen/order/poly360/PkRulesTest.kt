package com.ixtafen.order.poly360

import android.app.Activity
import android.os.Looper
import com.ixtafen.order.poly360.activity.PkResult
import com.ixtafen.order.poly360.ui.PkOnLineCompleteLayout
import com.ixtafen.order.poly360.ui.RankingLayout
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.pk.PkRobot
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PkRulesTest {
    /**
     * A bare Activity serves as the layouts' context.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        // Clears the saved rounds so that only this test's rounds set the robots' pace.
        Paper.book("pk_online_result").destroy()
    }

    /** One finished round whose level times are [seconds] apart, saved as the PK screen saves it. */
    private fun saveRound(vararg seconds: Int) {
        val result = PkResult()
        // Times add up from one level to the next. Seconds 1, 2 give level times of 1000 and 3000
        // ms.
        var time = 0L
        seconds.forEach {
            time += it * 1000L
            result.addResult(time, "level", 2)
        }
        result.upload()
    }

    private fun robotActsWithin(millis: Long): Boolean {
        val acted = CountDownLatch(1)
        // Robot and player share a 90_000 ms round.
        val robot = PkRobot(90_000L)
        robot.setListener(object : PkRobot.PositionListener {
            override fun onRobotAct(position: Int) = acted.countDown()
        })
        robot.addPlayers(mutableListOf(com.ixtafen.order.poly360.utils.pk.Player(90_000L).apply { position = 1 }))
        robot.start()
        try {
            // True if the robot acts within millis. stop() in finally ends the robot even after a
            // timeout.
            return acted.await(millis, TimeUnit.MILLISECONDS)
        } finally {
            robot.stop()
        }
    }

    @Test
    fun savedRoundsSetTheRobotsPace() {
        // A player who solved most levels at once: the robots built after it act at once too.
        saveRound(*IntArray(30) { 0 }, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)
        assertTrue(robotActsWithin(1500))

        // A player who took 20 s a level: the robots wait at least 16 s before their first level.
        Paper.book("pk_online_result").destroy()
        // The same shape, but the first thirty levels take 20 s each.
        saveRound(*IntArray(30) { 20 }, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)
        assertTrue(!robotActsWithin(1500))
    }

    @Test
    fun rankingOrdersByScoreThenByWhoScoredFirst() {
        val ranking = RankingLayout(activity)
        ranking.setData((0 until 5).map { i ->
            ranking.RankingInfo().also { it.index = i; it.rank = i + 1 }
        })
        // The sleeps give the scores distinct times. Index 3 scores first, then index 0 twice.
        ranking.increaseScore(3)
        Thread.sleep(5)
        ranking.increaseScore(0)
        Thread.sleep(5)
        ranking.increaseScore(0)
        // Five seconds of main-looper time let the posted reordering run.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        // Index 0 leads with 2 and index 3 follows with 1. The scoreless indexes 1, 2 and 4 keep
        // their order.
        assertEquals(listOf(1, 3, 4, 2, 5), ranking.data.map { it.rank })
    }

    @Test
    fun firstPlaceRewardsTwentyFiveStars() {
        AppConfigUtil.GAME_STAR_USER.value(100)
        AppConfigUtil.GAME_STAR_DOUBLE.value(0)
        val ranking = RankingLayout(activity)
        // Index 0 takes first place with 5 points.
        val infos = (0 until 5).map { i ->
            ranking.RankingInfo().also { it.index = i; it.rank = if (i == 0) 1 else i + 1; it.score = 5 - i }
        }
        PkOnLineCompleteLayout(activity).showResult(infos.toMutableList())
        // 20 of the 25 come back off the stars spent, the other 5 go to the doubled stars.
        assertEquals(80, AppConfigUtil.GAME_STAR_USER.value())
        assertEquals(5, AppConfigUtil.GAME_STAR_DOUBLE.value())
    }
}
