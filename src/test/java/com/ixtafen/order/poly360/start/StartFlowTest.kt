/*
 * Drives the app's start with Robolectric activity controllers. Each test builds one activity,
 * clicks through the dialog the consent library showed last, advances the paused main looper, and
 * builds the next activity from the intent the previous one started. The companion hook publishes
 * a fixed server clock before the app reads it, so the minor check meets a known hour. idle and
 * clickInLatestDialog only move looper time, while waitFor adds real sleeps for work that needs
 * wall time. nextStarted consumes the recorded intent, so a second call asks whether another start
 * was queued.
 */
package com.ixtafen.order.poly360.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.cyvanix.framework.database.TJDataBaseHelper
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.order.poly360.activity.AppLinkActivity
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.activity.LauncherActivity
import com.ixtafen.order.poly360.activity.SplashActivity
import com.ixtafen.order.poly360.activity.TutorialActivity
import com.ixtafen.order.poly360.base.MyApplication
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import dao.ResDao
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.ixtafen.order.poly360.AppStartRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import servertime.ServerTimeServer
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * The start as a phone runs it: MyApplication, the splash's consent, the launcher's import, the
 * SDK's launch flow. The server time host's Date header is Wednesday 2025-01-08 20:30 in China.
 */
@RunWith(AppStartRunner::class)
class StartFlowTest {
    companion object {
        // Runs in each test's own sandbox before the app starts, so the start reads this host.
        @BeforeClass @JvmStatic
        fun serveTheServerTime() {
            // The Calendar is cleared first, so seconds and milliseconds are zero, and month index
            // 0 is January; the server gets a lambda that yields this one fixed instant.
            val time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply { clear(); set(2025, 0, 8, 20, 30) }.timeInMillis
            // The server's url goes into a system property, so any code at start that reads that
            // key picks it up without being handed the server.
            System.setProperty("ew.policy.server_time_url", ServerTimeServer { time }.url())
        }
    }

    /**
     * The paused main looper runs only tasks due within the span and moves its clock forward by
     * millis; the default 0 runs just what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls for at most 15 seconds of wall time, so a start that never comes fails with the named
     * step instead of hanging.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each round sleeps 10 ms of real time for work outside the looper, then advances the
            // looper 50 ms so posted tasks and delayed starts can run.
            Thread.sleep(10)
            idle(50)
        }
    }

    /**
     * Idles first so a dialog posted to the looper exists before the lookup; if the id is not in
     * the latest dialog, findViewById returns null and the click throws.
     */
    private fun clickInLatestDialog(id: Int) {
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Each call takes the next recorded start off the shadow's queue; a missing intent or
     * component gives null instead of throwing.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun disagreeClosesTheSplash() {
        // The runner must have built the app's own Application, which has already cached a Flutter
        // engine under "engine".
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertTrue(FlutterEngineCache.getInstance().get("engine") != null)
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        clickInLatestDialog(R.id.ew_policy_disagree)
        // Disagree either closes the splash at once or first opens an exit confirmation; exit is
        // clicked only in the second case, so both paths must end with the splash finishing.
        if (!refused.isFinishing) clickInLatestDialog(R.id.ew_policy_exit)
        assertTrue(refused.isFinishing)
        assertEquals(null, nextStarted(refused))
        assertTrue(!IxtafenSdk.isAgreePrivacy())
    }

    @Test
    fun consentLeadsANewPlayerToTheRealNameCheckAndAMinorOutsideGameTimeOut() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        clickInLatestDialog(R.id.ew_policy_accept)
        assertTrue(IxtafenSdk.isAgreePrivacy())
        assertTrue(AppConfigUtil.IS_SHOW_POLICY.value())
        // 2300 ms of looper time lets the splash's delayed move to the launcher run.
        idle(2300)
        assertTrue(splash.isFinishing)
        val toLauncher = shadowOf(splash).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, toLauncher.component?.className)
        // The launcher is built from the splash's own intent, so any extras reach it, and it gets
        // window focus as a shown activity would.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, toLauncher).setup().windowFocusChanged(true).get()
        var toTutorial: Intent? = null
        // The intent is kept inside the condition because reading nextStartedActivity consumes it;
        // a second read would return null.
        waitFor("the tutorial") { shadowOf(launcher).nextStartedActivity?.also { toTutorial = it } != null }
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, toTutorial).setup().get()

        // The launch flow runs on the tutorial, which stays: the policy was accepted at the splash.
        idle()
        val auth = ShadowDialog.getLatestDialog()
        // The real-name check must be owned by the tutorial, not the finished splash.
        assertTrue(auth is RealNameAuthDialog && auth.ownerActivity === tutorial)
        auth.findViewById<EditText>(R.id.ew_policy_name_input).setText("张三")
        auth.findViewById<EditText>(R.id.ew_policy_id_card_input).setText("11010120150101002X")
        clickInLatestDialog(R.id.ew_policy_submit)
        // Wednesday 20:30 in China by the server time host is no game time for a minor.
        assertTrue(ShadowDialog.getLatestDialog() is HealthTipsDialog)
        clickInLatestDialog(R.id.ew_policy_i_know)
        assertTrue(tutorial.isFinishing)
    }

    @Test
    fun closingTheAgreementBeforeTheSplashTimesOutOpensTheLauncherOnlyOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        clickInLatestDialog(R.id.ew_policy_accept)
        // ivArg opens the agreement, which is closed before the 2300 ms timer fires; the launcher
        // must then be started exactly once, the second nextStarted being null.
        splash.findViewById<View>(com.ixtafen.love.poly.cn.R.id.ivArg).performClick()
        clickInLatestDialog(R.id.ew_policy_i_know)
        idle(2300)
        assertEquals(LauncherActivity::class.java.name, nextStarted(splash))
        assertEquals(null, nextStarted(splash))
    }

    @Test
    fun aLinkOpensTheLauncher() {
        val link = Robolectric.buildActivity(AppLinkActivity::class.java).setup().get()
        // The link activity forwards to the launcher within setup and finishes itself.
        assertEquals(LauncherActivity::class.java.name, nextStarted(link))
        assertTrue(link.isFinishing)
    }

    @Test
    fun launcherImportsTheLevelsOnceThenOpensTheTutorial() {
        val controller = Robolectric.buildActivity(LauncherActivity::class.java).setup().windowFocusChanged(true)
        val launcher = controller.get()
        waitFor("the tutorial") { nextStarted(launcher) == TutorialActivity::class.java.name }
        val levels = ResDao.getList()
        // The first launch must import the levels, including "001.svg", and record resource
        // version 1.
        assertTrue(levels.any { it.code == "001.svg" } && ResDao.getList(4).isNotEmpty())
        assertEquals(1, AppConfigUtil.RES_VERSION.value())
        // A second start with the same version imports nothing again and, with the tutorial done,
        // opens the home screen.
        TJDataBaseHelper.create(launcher).database.delete(ResDao.TABLE, "code = ?", arrayOf("001.svg"))
        // With IS_Tutorial false, the second launcher goes to the home screen instead of the
        // tutorial.
        AppConfigUtil.IS_Tutorial.value(false)
        val again = Robolectric.buildActivity(LauncherActivity::class.java).setup().windowFocusChanged(true).get()
        waitFor("the home screen") { nextStarted(again) == IndexActivity::class.java.name }
        assertTrue(ResDao.getList().none { it.code == "001.svg" })
    }
}
