package com.ixtafen.lib.sdk

import android.app.Application
import android.content.Context
import callback.SdkListener
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.base.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import sdk.EyewindSdk2
import java.util.concurrent.TimeUnit

/**
 * The launch-day report: the app's SdkListener, set before IxtafenSdk.init as MyApplication sets
 * it, hears each install-day count once. Where the app is a plain Application the test's listener
 * is the one set, and what earlier launches stored is written before this launch's init.
 */
@RunWith(AppStartRunner::class)
@Config(application = Application::class)
class SdkCoreLaunchDaysTest {

    /**
     * Day counts heard by the test's listener, in the order they arrived.
     */
    private val reported = mutableListOf<Int>()
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun launch() {
        // The listener is set before init, as MyApplication does, so the launch-day report reaches
        // it.
        IxtafenSdk.setSdkListener(object : SdkListener {
            override fun onLaunchDays(days: Int) { reported += days }
            override fun onABTest(plan: String) {}
            override fun onCodeReceived(code: Int) {}
        })
        IxtafenSdk.init(app)
    }

    /** What launches since an install [days] ago left behind, the last of them having reported [lastReported]. */
    private fun installedDaysAgo(days: Long, lastReported: Int) {
        // Back-dates the first launch. With days = 2 it lies 48 h ago, which counts as day 2.
        val firstLaunch = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)
        app.getSharedPreferences("ixtafen_app_info", Context.MODE_PRIVATE).edit()
            .putString("first_launch_time", firstLaunch.toString()).commit()
        // A launch whose day count equals this stored value reports nothing.
        app.getSharedPreferences("ixtafen_sdk", Context.MODE_PRIVATE).edit()
            .putInt("ixtafen_sdk_last_days", lastReported).commit()
        // The process start (the manifest's provider) already took this launch's record of the
        // install, before the test could write the earlier launches' state: it is taken again.
        EyewindSdk2.getAppInfo().init(app, EyewindSdk2.getChannel())
    }

    /** MyApplication, installed the day before this launch. */
    class InstalledYesterday : MyApplication() {
        /**
         * Written in attachBaseContext, before the providers and onCreate run, so this launch's
         * own init sees the back-dated install.
         */
        override fun attachBaseContext(base: Context) {
            super.attachBaseContext(base)
            base.getSharedPreferences("ixtafen_app_info", Context.MODE_PRIVATE).edit().putString("first_launch_time",
                (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).toString()).commit()
        }
    }

    @Test
    @Config(application = InstalledYesterday::class)
    fun aLaunchOnInstallDayOneReachesTheAppsCodeHandler() {
        // MyApplication's listener sends day 1 to Adjust as its code 1.
        val end = System.currentTimeMillis() + 10_000
        // Polls the Adjust log for up to 10 s without idling the looper.
        while (ShadowLog.getLogsForTag("Adjust").none { "trackEvent" in it.msg }) {
            check(System.currentTimeMillis() < end) { "no Adjust event" }
            Thread.sleep(10)
        }
    }

    @Test
    fun aDayCountIsReportedOnlyByItsFirstLaunch() {
        installedDaysAgo(2, lastReported = 2)
        launch()
        // Day 2 was already reported by an earlier launch, so this one hears nothing.
        assertEquals(emptyList<Int>(), reported)
    }
}
