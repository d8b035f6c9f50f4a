package com.ixtafen.lib.event

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.utils.AdjustUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Events as MyApplication sets them up (events disabled: the analytics SDKs are not started by the
 * SDK core). With the ad module's SdkX present, YF and Adjust events go through it.
 */
@RunWith(AppStartRunner::class)
class SdkCoreEventsTest {

    @Before
    fun readTheYfLog() {
        YFDataAgent.setLogSwitch(true)
        ShadowLog.clear()
    }

    private fun log(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun waitForLog(tag: String, text: String) {
        val end = System.currentTimeMillis() + 10_000
        while (log(tag).none { text in it }) {
            check(System.currentTimeMillis() < end) { "no $tag log with $text: ${log(tag)}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun eventsAndAdjustTokensReachTheirPlatforms() {
        EventTracker.setGlobalProperty("level", 3)
        EventTracker.setGlobalProperty("button_id", "global")
        EventTracker.logEvent("button_click", mapOf<String, Any>("button_id" to "rate"))
        // The event's own parameter wins over a global property of the same name.
        val sent = log("YFDataAgent").single()
        assertTrue(sent, sent.startsWith("event button_click {") && "button_id=rate" in sent && "level=3" in sent)

        // The game's Adjust token reaches Adjust, which MyApplication's setup never starts.
        AdjustUtil.sendEvent("vnce4t")
        waitForLog("Adjust", "trackEvent")
    }

    @Test
    fun userPropertiesReachYfAsValuesSet() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        IxtafenSdk.agreePrivacy(screen)
        assertTrue(log("YFDataAgent").toString(), log("YFDataAgent").contains("user set {latest_channel=jrtt}"))
        // A value set once is sent as a value too, never added to one.
        EventTracker.setUserPropertyOnce("first_mode", "pk")
        assertTrue(log("YFDataAgent").toString(), log("YFDataAgent").contains("user set {first_mode=pk}"))
    }

    @Test
    fun withEventsDisabledTheSdkCoreLeavesAnalyticsSessionsAlone() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        IxtafenSdk.agreePrivacy(screen)
        ShadowLog.clear()
        EventTracker.onPause(screen)
        EventTracker.onResume(screen)
        assertEquals(emptyList<String>(), log("Adjust"))

        EventTracker.setEventEnabled(true)
        EventTracker.onResume(screen)
        assertEquals(listOf("Adjust not initialized, can't perform onResume"), log("Adjust"))
    }
}
