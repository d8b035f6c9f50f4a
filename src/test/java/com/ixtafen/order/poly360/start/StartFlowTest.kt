package com.ixtafen.order.poly360.start

import android.app.Activity
import android.os.Looper
import android.view.View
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
import dao.ResDao
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.ixtafen.order.poly360.AppStartRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The start as a phone runs it: MyApplication, the splash's consent, the launcher's import. */
@RunWith(AppStartRunner::class)
class StartFlowTest {

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            idle(50)
        }
    }

    private fun clickInLatestDialog(id: Int) {
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun disagreeClosesTheSplashAndConsentOpensTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertTrue(FlutterEngineCache.getInstance().get("engine") != null)
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        clickInLatestDialog(R.id.ew_policy_disagree)
        if (!refused.isFinishing) clickInLatestDialog(R.id.ew_policy_exit)
        assertTrue(refused.isFinishing)
        assertEquals(null, nextStarted(refused))
        assertTrue(!IxtafenSdk.isAgreePrivacy())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        clickInLatestDialog(R.id.ew_policy_accept)
        assertTrue(IxtafenSdk.isAgreePrivacy())
        assertTrue(AppConfigUtil.IS_SHOW_POLICY.value())
        idle(2300)
        assertEquals(LauncherActivity::class.java.name, nextStarted(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aLinkOpensTheLauncher() {
        val link = Robolectric.buildActivity(AppLinkActivity::class.java).setup().get()
        assertEquals(LauncherActivity::class.java.name, nextStarted(link))
        assertTrue(link.isFinishing)
    }

    @Test
    fun launcherImportsTheLevelsOnceThenOpensTheTutorial() {
        val controller = Robolectric.buildActivity(LauncherActivity::class.java).setup().windowFocusChanged(true)
        val launcher = controller.get()
        waitFor("the tutorial") { nextStarted(launcher) == TutorialActivity::class.java.name }
        val levels = ResDao.getList()
        assertTrue(levels.any { it.code == "001.svg" } && ResDao.getList(4).isNotEmpty())
        assertEquals(1, AppConfigUtil.RES_VERSION.value())
        // A second start with the same version imports nothing again and, with the tutorial done,
        // opens the home screen.
        TJDataBaseHelper.create(launcher).database.delete(ResDao.TABLE, "code = ?", arrayOf("001.svg"))
        AppConfigUtil.IS_Tutorial.value(false)
        val again = Robolectric.buildActivity(LauncherActivity::class.java).setup().windowFocusChanged(true).get()
        waitFor("the home screen") { nextStarted(again) == IndexActivity::class.java.name }
        assertTrue(ResDao.getList().none { it.code == "001.svg" })
    }
}
