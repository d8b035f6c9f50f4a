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
    const val CHANNEL = "com.ixtafen/poly360"

    /** The Dart side of the game's engine ("engine"), which the test plays. */
    fun dart() = FlutterEngineCache.getInstance().get("engine")!!.dartExecutor

    /** The launcher as the start opens it: levels imported, banned words and heads copied; the screen it opens next. */
    fun launch(): Intent {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().windowFocusChanged(true).get()
        waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
        return shadowOf(launcher).nextStartedActivity
    }

    /** The home screen as the launcher opens it once the tutorial is done, with its level list loaded. */
    fun openHome(): IndexActivity {
        AppConfigUtil.IS_Tutorial.value(false)
        val home = Robolectric.buildActivity(IndexActivity::class.java, launch()).setup().get()
        waitFor { levels(home).size > 1 }
        return home
    }

    @Suppress("UNCHECKED_CAST")
    fun levels(home: IndexActivity): List<ImageInfo> =
        ((home.findViewById<BaseRecyclerView>(R.id.indexRecyclerView).adapter as? BaseRecyclerAdapter<*, ImageInfo>)?.list).orEmpty()

    fun tapLevel(home: IndexActivity, code: String) {
        val list = home.findViewById<BaseRecyclerView>(R.id.indexRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 20_000)
        list.findViewHolderForAdapterPosition(levels(home).indexOfFirst { it.code == code })!!.itemView.performClick()
        idle()
    }

    /** The header row of the home's star layout (its own list), laid out. */
    fun starLayoutHeader(home: IndexActivity): android.view.View {
        val stars = home.findViewById<StarLayout>(R.id.starLayout).findViewById<BaseRecyclerView>(R.id.recyclerView)
        stars.measure(0, 0); stars.layout(0, 0, 1080, 2000)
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
        EyewindSdk2.setAgreePrivacy(true)
        sharedPrefs(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("isAcceptPolicy", true).putBoolean("hasCheckRealName", true).commit()
    }

    /** A tap past the app's 500 ms click throttle (Tools.cantOnclik, on the wall clock). */
    fun tap(view: android.view.View) {
        Thread.sleep(510)
        view.performClick()
    }

    /** Runs the main looper for the given time, so posted work and animations run. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for work on the app's worker threads, running the main looper meanwhile. */
    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle(50)
        }
    }
}
