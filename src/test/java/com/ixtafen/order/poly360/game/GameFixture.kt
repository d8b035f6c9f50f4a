package com.ixtafen.order.poly360.game

import android.content.Intent
import android.os.Looper
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView
import com.ixtafen.ads.sharedPrefs
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.GameActivity
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.activity.LauncherActivity
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.ui.index.StarLayout
import com.ixtafen.order.poly360.utils.AppConfigUtil
import io.flutter.embedding.engine.FlutterEngineCache
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.EyewindSdk2
import java.time.Duration

/**
 * What the tests do that the app doesn't: the player's steps (the launcher after the splash, a
 * tap), the Dart side of the engine MyApplication cached, and waiting.
 */
object GameFixture {
    /**
     * This is the method channel the game and Dart share; every getInvocations and callFromDart in
     * the tests uses it.
     */
    const val CHANNEL = "com.ixtafen/poly360"

    /** The Dart side of the game's engine ("engine"), which the test plays. */
    fun dart() = FlutterEngineCache.getInstance().get("engine")!!.dartExecutor

    /** The launcher as the start opens it: levels imported, banned words and heads copied; the screen it opens next. */
    fun launch(): Intent {
        // setup() alone gives the window no focus; the launcher is handed focus here so its flow
        // goes on.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().windowFocusChanged(true).get()
        // The next screen is started after work on worker threads, so it is polled for.
        waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, unlike peek, so it is read once.
        return shadowOf(launcher).nextStartedActivity
    }

    /** The home screen as the launcher opens it once the tutorial is done, with its level list loaded. */
    fun openHome(): IndexActivity {
        // The flag is cleared first, so launch() returns the home intent rather than the
        // tutorial's.
        AppConfigUtil.IS_Tutorial.value(false)
        val home = Robolectric.buildActivity(IndexActivity::class.java, launch()).setup().get()
        // The title row alone is in the list before the levels load, so the wait is for more than
        // one row.
        waitFor { levels(home).size > 1 }
        return home
    }

    /**
     * This is empty while the adapter is missing or of another type; as? avoids a cast failure.
     */
    @Suppress("UNCHECKED_CAST")
    fun levels(home: IndexActivity): List<ImageInfo> =
        ((home.findViewById<BaseRecyclerView>(R.id.indexRecyclerView).adapter as? BaseRecyclerAdapter<*, ImageInfo>)?.list).orEmpty()

    /** Scrolls the home's level list, as laid out on screen, to the level and taps it. */
    fun tapLevel(home: IndexActivity, code: String) {
        val list = home.findViewById<BaseRecyclerView>(R.id.indexRecyclerView)
        val position = levels(home).indexOfFirst { it.code == code }
        // Only laid-out rows have holders, so the list scrolls first; 100 ms lets that layout pass
        // run.
        list.scrollToPosition(position)
        idle(100)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** A touch on a tab of the home's navigation bar (0 PK, 1 Levels, 2 Stars), through the window; waits out its switch. */
    fun tapTab(home: IndexActivity, tab: Int) {
        val bar = home.findViewById<android.view.View>(R.id.pkBannerView)
        // These are window coordinates, because the touch goes in through the decor view.
        val at = IntArray(2).also { bar.getLocationInWindow(it) }
        // The tab centres PKBannerView draws, as fractions of its width and height.
        val x = at[0] + bar.width * floatArrayOf(0.17f, 0.5f, 0.82f)[tab]
        val y = at[1] + bar.height * floatArrayOf(0.55f, 0.34f, 0.55f)[tab]
        // Only ACTION_DOWN is sent; the tab switch happens on it.
        home.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        idle(500)
    }

    /** The header row of the star page, which the bar's Stars tab shows. */
    fun starLayoutHeader(home: IndexActivity): android.view.View {
        tapTab(home, 2)
        val stars = home.findViewById<StarLayout>(R.id.starLayout).findViewById<BaseRecyclerView>(R.id.recyclerView)
        return stars.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** For the rules tests: after the launcher, GameActivity as the home list opens 001.svg (its fourth level). */
    fun openLevel(): GameActivity {
        launch()
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java)
            .putExtra("level", 4).putExtra("resPath", "res/001.svg").putExtra("code", "001.svg")
        return Robolectric.buildActivity(GameActivity::class.java, intent).setup().get().also { idle(100) }
    }

    /**
     * A player who consented, accepted the policy and passed the real-name check at an earlier
     * start: the first screen's launch flow passes and starts the ad network.
     */
    fun consentedAtAnEarlierStart() {
        // commit() writes at once, so the flags are on disk before any activity reads them.
        EyewindSdk2.setAgreePrivacy(true)
        sharedPrefs(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("isAcceptPolicy", true).putBoolean("hasCheckRealName", true).commit()
    }

    /** A tap past the app's 500 ms click throttle (Tools.cantOnclik, on the wall clock). */
    fun tap(view: android.view.View) {
        // 510 ms is just past the 500 ms throttle. That throttle reads the wall clock, so looper
        // idling does not get past it.
        Thread.sleep(510)
        view.performClick()
    }

    /** Runs the main looper for the given time, so posted work and animations run. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for work on the app's worker threads, running the main looper meanwhile. */
    fun waitFor(what: () -> Boolean) {
        // The 15 s wall-clock limit fails with "timed out" instead of hanging the run.
        val end = System.currentTimeMillis() + 15_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // Each round idles 50 ms so that callbacks the workers post to the main thread run.
            idle(50)
        }
    }
}
