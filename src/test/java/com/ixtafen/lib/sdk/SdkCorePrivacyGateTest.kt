/*
 * Drives PrivacyActivity screens through lifecycles before and after IxtafenSdk.agreePrivacy, and
 * records each call that reaches the swapped-in ad adapter under the screen's hash code. The tests
 * check three things. Calls made before consent are held and replayed once, in their order. A
 * screen destroyed before consent gets nothing. Calls made after consent pass straight through.
 */
package com.ixtafen.lib.sdk

import android.app.Activity
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.adapter.EmptyAdAdapter
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * The privacy gate: a screen's lifecycle calls (AppActivity -> IxtafenSdk) reach the ad module only
 * after consent. The ad adapter MyApplication set is swapped for one that records what reaches it.
 */
@RunWith(AppStartRunner::class)
class SdkCorePrivacyGateTest {

    /**
     * Each entry is a screen hash code plus a callback name, so calls from different screens stay
     * apart.
     */
    private val reached = mutableListOf<String>()

    @Before
    fun recordWhatReachesTheAdModule() {
        IxtafenAd.setAdAdapter(object : EmptyAdAdapter() {
            override fun onCreate(activity: Activity) { reached += "${activity.hashCode()}.onCreate" }
            override fun onResume(activity: Activity) { reached += "${activity.hashCode()}.onResume" }
            override fun onPause(activity: Activity) { reached += "${activity.hashCode()}.onPause" }
            override fun onDestroy(activity: Activity) { reached += "${activity.hashCode()}.onDestroy" }
        })
    }

    @Test
    fun heldLifecyclesAreReplayedOnceInOrderAfterConsent() {
        assertFalse(IxtafenSdk.isAgreePrivacy())
        // setup runs create, start and resume; none of these, nor the extra pause and resume,
        // reach the adapter before consent.
        val controller = Robolectric.buildActivity(PrivacyActivity::class.java).setup().pause().resume()
        val screen = controller.get()
        assertEquals(emptyList<String>(), reached)

        IxtafenSdk.agreePrivacy(screen)
        val h = screen.hashCode()
        // This adapter records no start or stop, so the replay lists only create, resume, pause
        // and resume.
        val replayed = listOf("$h.onCreate", "$h.onResume", "$h.onPause", "$h.onResume")
        assertEquals(replayed, reached)
        assertTrue(IxtafenSdk.isAgreePrivacy())

        // A second consent (the ad side's privacy message) replays nothing again; later calls pass.
        IxtafenSdk.agreePrivacy(screen)
        controller.pause()
        assertEquals(replayed + "$h.onPause", reached)
    }

    @Test
    fun aScreenDestroyedBeforeConsentHasNothingReplayed() {
        // Destroyed before consent, so none of its held calls are replayed.
        val gone = Robolectric.buildActivity(PrivacyActivity::class.java).setup().pause().stop().destroy().get()
        IxtafenSdk.agreePrivacy(gone)
        assertEquals(emptyList<String>(), reached)

        // Created after consent, so its onCreate reaches the adapter at once.
        val next = Robolectric.buildActivity(PrivacyActivity::class.java).create().get()
        assertEquals(listOf("${next.hashCode()}.onCreate"), reached)
    }
}
