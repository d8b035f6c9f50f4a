package com.ixtafen.lib.config

import android.os.Looper
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A/B tests from the remote "ABTest" value (Umeng, see SdkCoreRemoteConfigTest): hint_test has a
 * plan A of weight 0 and a plan B of weight 1, music_test one plan.
 */
@RunWith(AppStartRunner::class)
class SdkCoreABTestTest {

    /**
     * Each test starts from Umeng's defaults file and waits until the A/B history has loaded.
     */
    @Before
    fun umengHoldsTheABTestValue() {
        UMConfigure.preInit(RuntimeEnvironment.getApplication(), "sdkcore-test", "umeng")
        UMRemoteConfig.getInstance().setDefaults(R.xml.sdkcore_test_remote_defaults)
        waitForTheHistory()
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper so that posted loading work can run.
     */
    private fun waitForTheHistory() {
        val end = System.currentTimeMillis() + 10_000
        while (!IxtafenABTest.isInit()) {
            check(System.currentTimeMillis() < end) { "A/B history not loaded" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A new process: IxtafenABTest's static state starts empty, the "ab-test" preferences stay. */
    private fun restart() {
        val type = IxtafenABTest::class.java
        // The fields are private statics of IxtafenABTest, so renaming one there breaks this
        // helper.
        fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        (field("initialized").get(null) as AtomicBoolean).set(false)
        field("initConfigSuccess").setBoolean(null, false)
        // With the histories and config lists emptied, init has to load them again from the stored
        // preferences.
        listOf("abHistory", "parameterHistory", "adminHistory", "parameterCache").forEach { field(it).set(null, null) }
        val config = field("config").get(null) as com.ixtafen.lib.config.abtest.config.ABTestConfig
        config.abList.clear()
        config.fixed.clear()
        IxtafenABTest.init(RuntimeEnvironment.getApplication(), false)
        waitForTheHistory()
    }

    @Test
    fun thePlanDrawnByWeightIsKeptAcrossARestart() {
        // Plan A weighs 0, so the draw always gives B, whose hint_count is 3.
        assertEquals("3", IxtafenConfig.getStringWithAbTest("hint_count", "1"))
        assertEquals("hint_test_B", IxtafenABTest.getPlanFullName("hint_test"))

        restart()
        // Static state was emptied, so B here can only come from the stored history.
        assertEquals("B", IxtafenABTest.getPlanName("hint_test"))
        assertEquals(3, IxtafenABTest.getInt("hint_count", 1))
    }

    @Test
    fun aFixedValueKeepsTheUserOutOfTheTestAndTypedGettersFallBack() {
        // fixValue pins music_on to "false" and takes the user out of music_test.
        IxtafenABTest.fixValue("music_test", mapOf("music_on" to "false"), false)
        assertEquals("false", IxtafenConfig.getStringWithAbTest("music_on", "true"))
        assertFalse(IxtafenABTest.canTest("music_test"))
        assertFalse(IxtafenABTest.getBoolean("music_on", true))
        // A key the fixed value lacks gets the test's first plan, as for any user outside it.
        assertEquals(0.5f, IxtafenABTest.getFloat("music_volume", 1f), 0f)
        // A remote value that is no number gives the caller's default.
        assertEquals(9L, IxtafenABTest.getLong("ixtafen_test_count", 9L))
    }
}
