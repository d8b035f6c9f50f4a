/*
 * Gates play behind policy consent, an identity check mode and play-time rules for minors, and it
 * hands out builders for the related dialogs. Stored state moves from PolicyPrefs into AuthStore.
 * Builder.initialize does a one-time load, after which syncDisabled stops the getters from
 * reloading. Age and allowed play time come from a stored birthday, or a debug override, checked
 * against ServerTime in GMT+8. A main-thread Handler timer tells registered HealthTipListeners
 * when the evening play hour starts and ends. The Builder's lifecycle callbacks turn those notices
 * into a dialog on the resumed activity, or hold it back while no activity is in front.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.util.AgeCalc
import com.ixtafen.policy.util.AuthStore
import com.ixtafen.policy.util.DebugSwitch
import com.ixtafen.policy.util.GameTime
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.PolicyPrefs
import com.ixtafen.policy.util.ServerTime
import com.ixtafen.pool.StatePool
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import policycontent.PolicyContentConfig
import policylistener.HealthTipListener
import listeners.HealthTipsListener
import poolvalue.ContextFlag
import poolvalue.ContextValue
import prefs.PolicyState
import util.ListenerHolder

object EwPolicySDK {
    /** 渠道账号 */
    enum class PolicyAccount(val accountName: String, val No_: Int) {
        /** 中国手机应用商店使用的账号 */
        MAINLAND_CHINA("样例工作室", 1),
        /** 谷歌渠道使用的账号 */
        GP_FOCUS_APPS("Alpha Studio", 2),
        GP_IXTAFEN("Beta Studio", 3),
        GP_CREATIVE_APPS("Gamma Studio", 4),
        GP_PUZZLE_GAME_FOR_FREE("Delta Studio", 5),
        GP_HAPPY_COLORING("Epsilon Studio", 6),
        GP_COLOR_FIT("Zeta Studio", 7),
        GP_DRAW_APP("Eta Studio", 8),
        GP_Hydodo("Theta Studio", 9),
        GP_COLOR_JOY("Iota Studio", 10),
        GP_HUNDONG_SOULBOX("Kappa Studio", 11),
        /**
         * No_ is the id that EwPolicyWebView's policyAccount attribute is matched against; display
         * names can repeat across entries, so lookups go by No_.
         */
        GP_HAPPY_DRAW("Theta Studio", 12),
    }

    /** 不同意之后执行的动作 */
    enum class DisagreeAction(val No_: Int) {
        // 退出
        Exit(1),
        // 弹窗
        ShowDialog(2),
        // 弹Toast
        ShowToast(3),
        // 由服务端控制
        OnLineCtrl(4)
    }

    /** 不同意按钮的隐藏状态 */
    enum class DisagreeState(val No_: Int) {
        // 隐藏到中间偏下
        OnBottom(2),
        // 隐藏到左中部
        OnLeft(3),
        // 不可见
        Invisible(1),
        // 由服务端控制
        OnLineCtrl(4)
    }

    /** 认证模式 */
    enum class AuthMode(val _value: Int) {
        /** 实名认证 */
        RealAuth(4),
        /** 数据库比对认证 */
        DatabaseCompareAuth(3),
        /** 调用服务认证，返回授权结果 */
        ServiceAutoPassAuth(2),
        /** 本地验证身份证号码 */
        LocalIDCardNoAuth(1),
        /** 跳过认证 */
        SkippedAuth(0),
        /**
         * Default read from auth_state when nothing has been stored yet.
         */
        UnAuth(-1)
    }

    /**
     * Changed to 1 only by Builder.enableDebugMode; otherwise it stays 2.
     */
    var publishArea: Int = 2
    /**
     * Turned on by Builder.initialize after its one-time load; while false, loadAuthMode and
     * isPolicyAccepted re-read preferences on every call.
     */
    private var syncDisabled = false
    /**
     * Listeners get true when the play hour starts and false when it ends.
     */
    private val listeners = ListenerHolder<HealthTipListener>()
    /**
     * Keeps createHealthTipTimer from stacking timers; it is cleared only when the off notice
     * fires.
     */
    private var healthTipScheduled = false

    @JvmStatic
    val authMode: AuthMode get() = AuthStore.getMode()

    @JvmStatic
    internal fun loadAuthMode(context: Context): AuthMode {
        if (!syncDisabled) {
            PolicyPrefs.getInt(context, "auth_state", AuthMode.UnAuth._value).let { mode ->
                AuthMode.values().find { it._value == mode }?.let { AuthStore.setMode(it) }
            }
        }
        return authMode
    }

    @JvmStatic
    fun addListener(listener: HealthTipListener) {
        listeners += listener
    }

    /**
     * 满足条件时显示防沉迷弹窗。
     *
     * @return true 表示已显示
     */
    @JvmStatic
    fun showPolicyDialog(context: Context, listener: HealthTipsListener): Boolean {
        // Returns false without showing anything when HealthTipsDialog.isEnabled is set or play is
        // allowed right now; adults always count as in game time, so they never get this dialog.
        if (HealthTipsDialog.isEnabled || isInGameTime(context)) return false
        buildAgreementDialog(context, listener).show()
        return true
    }

    /**
     * FragmentActivity 版本。
     *
     * @return true 表示已显示
     */
    @JvmStatic
    fun showPolicyDialogForActivity(activity: FragmentActivity, listener: HealthTipsListener): Boolean {
        if (HealthTipsDialog.isEnabled || isInGameTime(activity)) return false
        buildAgreementDialogForActivity(activity, listener).show()
        return true
    }

    private fun notifyHealthTipOff() {
        listeners.notifyListeners { onHealthTipChanged(false) }
        healthTipScheduled = false
    }

    private fun notifyHealthTipOn() {
        listeners.notifyListeners { onHealthTipChanged(true) }
        // Queues the off notice for the next full hour. serverTime % 3600000 is the time already
        // spent in the current hour, and GMT+8 is a whole-hour offset, so at 20:40 the delay is 20
        // minutes and the notice lands at 21:00.
        Handler(Looper.getMainLooper()).postDelayed(this::notifyHealthTipOff, 3600000L - serverTime % 3600000L)
    }

    @JvmStatic
    fun createPolicyBuilder(context: Context): PolicyContentConfig {
        return PolicyContentConfig(context)
    }

    @JvmStatic
    fun newPrivatePolicyBuilder(context: Context): PrivatePolicyDialog.Builder {
        return PrivatePolicyDialog.Builder(context)
    }

    @JvmStatic
    fun newPrivatePolicyBuilderForActivity(activity: FragmentActivity): PrivatePolicyDialog.Builder {
        return PrivatePolicyDialog.Builder(activity)
    }

    @JvmStatic
    fun newRealNameAuthBuilder(context: Context): RealNameAuthDialog.Builder {
        return RealNameAuthDialog.Builder(context)
    }

    @JvmStatic
    fun newRealNameAuthBuilderForActivity(activity: FragmentActivity): RealNameAuthDialog.Builder {
        return RealNameAuthDialog.Builder(activity)
    }

    @JvmStatic
    fun newAgreementBuilder(context: Context): SchoolAgeDialog.SchoolAgeBuilder {
        return SchoolAgeDialog.SchoolAgeBuilder(context)
    }

    @JvmStatic
    fun newAgreementBuilderForActivity(activity: FragmentActivity): SchoolAgeDialog.SchoolAgeBuilder {
        return SchoolAgeDialog.SchoolAgeBuilder(activity)
    }

    @JvmStatic
    val serverTime
        get() = ServerTime.now()

    @JvmStatic
    fun buildAgreementDialog(context: Context, listener: HealthTipsListener): HealthTipsDialog.HealthTipsFragment {
        return HealthTipsDialog.HealthTipsFragment(context).setExitListener(listener)
    }

    @JvmStatic
    fun buildAgreementDialogForActivity(activity: FragmentActivity, listener: HealthTipsListener): HealthTipsDialog.HealthTipsFragment {
        return HealthTipsDialog.HealthTipsFragment(activity).setExitListener(listener)
    }

    @JvmStatic
    fun getAgeValue(context: Context): Int {
        // A debug birthday takes precedence over the stored one; with nothing stored, AgeCalc
        // receives 0L.
        val timestamp = DebugSwitch.getBirthday() ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
        return AgeCalc.getAge(timestamp)
    }

    @JvmStatic
    fun isPolicyAccepted(context: Context): Boolean {
        // Before initialize, AuthStore is refreshed from the policy_state preferences on each
        // call; after it, only the cached flags are read. Acceptance is flag 1L.
        if (!syncDisabled) {
            val state = PolicyState(context, "policy_state")
            AuthStore.policyState().update(state)
        }
        return AuthStore.policyState().hasFlag(1L)
    }

    @JvmStatic
    fun isInGameTime(context: Context): Boolean {
        val timestamp = DebugSwitch.getBirthday() ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
        // Adults are not limited, so they count as always being in game time.
        if (!AgeCalc.isMinor(timestamp)) return true
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(serverTime)
        // 未成年人仅在周五或 GameTime 认可的日期的 20 点可玩
        if (calendar[Calendar.DAY_OF_WEEK] != Calendar.FRIDAY && !GameTime.isGameTime(calendar)) return false
        // Only the 20 o'clock hour qualifies. For example, Friday 20:30 is true, Friday 21:05 is
        // false, and a Tuesday that GameTime does not mark is false.
        return calendar[Calendar.HOUR_OF_DAY] == 20
    }

    @JvmStatic
    fun getGender(context: Context): Boolean? {
        // Gives null until flag 4L is set, so callers can tell "unknown" apart from a stored
        // value.
        return if (AuthStore.policyState().hasFlag(4L)) {
            PolicyPrefs.getBoolean(context, "", false)
        } else null
    }

    @JvmStatic
    fun shouldShowPolicy(context: Context): Boolean {
        // The result is whatever the network error fragment's checkNetwork reports; no policy
        // state is consulted.
        return createAuthDialogBuilder(context).checkNetwork()
    }

    @JvmStatic
    fun isMinor(context: Context): Boolean {
        val timestamp = DebugSwitch.getBirthday() ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
        return AgeCalc.isMinor(timestamp)
    }

    @JvmStatic
    fun createAuthDialogBuilder(context: Context): NetworkErrorDialog.NetworkErrorFragment {
        return NetworkErrorDialog.NetworkErrorFragment(context)
    }

    // 在 20 点开始时通知 true，在 21 点时通知 false
    fun createHealthTipTimer(context: Context) {
        if (healthTipScheduled) return
        if (isMinor(context)) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
            calendar.time = Date(serverTime)
            val hour = calendar[Calendar.HOUR_OF_DAY]
            if (calendar[Calendar.DAY_OF_WEEK] != Calendar.FRIDAY && !GameTime.isGameTime(calendar)) return
            // From 21:00 on nothing is scheduled for the rest of that evening.
            if (hour < 21) {
                healthTipScheduled = true
                // Already inside the play hour: only the end notice is queued, and no true notice
                // is sent.
                if (hour == 20) {
                    Handler(Looper.getMainLooper()).apply {
                        postDelayed(this@EwPolicySDK::notifyHealthTipOff, 3600000L - serverTime % 3600000L)
                    }
                } else {
                    Handler(Looper.getMainLooper()).apply {
                        // Delay until 20:00. At 18:15 it is 2 × 3600000 − 900000 = 6300000 ms,
                        // which is 1 h 45 min.
                        postDelayed(this@EwPolicySDK::notifyHealthTipOn, (20 - hour) * 3600000L - serverTime % 3600000L)
                    }
                }
            }
        }
    }

    /**
     * withListener and enableDebugMode must be called before initialize, because initialize reads
     * their fields. Each initialize call adds another listener and another lifecycle callback.
     */
    class Builder(private val application: Application) {
        private var debugMode = false
        private var listener: HealthTipsListener? = null
        private var listenerSet = false
        /**
         * Set when a health-tip notice arrives with no resumed activity; the next
         * onActivityResumed that gets past the skip check shows the dialog and clears this flag.
         */
        private var pendingShow = false
        /**
         * Held weakly so the application-scoped callback does not keep a finished activity alive;
         * cleared on pause.
         */
        private var currentActivityRef: WeakReference<Activity>? = null

        fun withListener(listener: HealthTipsListener): Builder {
            this.listener = listener
            listenerSet = true
            return this
        }

        fun initialize() {
            val state = PolicyState(application, "policy_state")
            AuthStore.policyState().update(state)
            // Set after the eager loads, so the static getters stop reading preferences from here
            // on.
            syncDisabled = true
            PolicyPrefs.getInt(application, "auth_state", AuthMode.UnAuth._value).let { mode ->
                AuthMode.values().find { it._value == mode }?.let { AuthStore.setMode(it) }
            }
            StatePool.bind(application)
            ServerTime.start(application)
            // Creator registration and server time sync run off the main thread, and the steps
            // below do not wait for them.
            object : Thread() {
                override fun run() {
                    runInitTask()
                }
            }.start()
            // Health tips are wired up only when withListener was called.
            if (listenerSet) registerHealthTip()
        }

        fun enableDebugMode(): Builder {
            publishArea = 1
            debugMode = true
            return this
        }

        private fun registerHealthTip() {
            createHealthTipTimer(application)
            addListener(object : HealthTipListener {
                override fun onHealthTipChanged(health: Boolean) {
                    // The boolean is not used: both the start and end notices try the dialog, and
                    // showPolicyDialog itself declines while play is allowed.
                    val listener = listener ?: return
                    val activity = currentActivityRef?.get()
                    if (activity != null) {
                        showPolicyDialog(activity, listener)
                    } else {
                        pendingShow = true
                    }
                }
            })
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                private val skipKeywords = arrayOf(
                    "", "", "", "",
                    "", "", "", "", "", "", "",
                    "", "", "", "", "", "",
                    "", "", "", "", "", "",
                    "", "", ""
                )

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {
                    if (skipKeywords.any { activity.packageName.contains(it) }) return
                    // The reference is replaced only when a different activity resumes.
                    if ((currentActivityRef?.get() ?: null) != activity) {
                        currentActivityRef = WeakReference(activity)
                    }
                    if (pendingShow) {
                        val listener = listener ?: return
                        if (activity is FragmentActivity) {
                            showPolicyDialogForActivity(activity, listener)
                        } else {
                            showPolicyDialog(activity, listener)
                        }
                        pendingShow = false
                    }
                }

                // Dropping the reference on pause means a notice that arrives between activities
                // is deferred through pendingShow instead of going to a screen in the background.
                override fun onActivityPaused(activity: Activity) {
                    if (currentActivityRef?.get() == activity) {
                        currentActivityRef = null
                    }
                }

                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }

        private fun runInitTask() {
            // Gives StatePool lazy values per key. Each one is computed from the context passed in
            // when it is read; a null context gives null, and unknown keys get no value.
            StatePool.setCreator creator@{ key ->
                return@creator when (key) {
                    "isGameTime" -> ContextFlag { it?.let { context -> isInGameTime(context) } }
                    "ageValue" -> ContextValue { it?.let { context -> getAgeValue(context) } }
                    "gender" -> ContextValue {
                        when (it?.let { context -> getGender(context) }) {
                            false -> ""
                            // true maps to "girl"; an unknown gender maps to null.
                            true -> "girl"
                            else -> null
                        }
                    }
                    else -> null
                }
            }
            // With no network, server time is not synced and GameTime is not started, even in
            // debug mode.
            if (!PolicyHttpUtil.isNetworkAvailable(application)) {
                return
            }
            PolicyHttpUtil.syncServerTime(PolicyHttpUtil.serverTimeUrl, 3, application)
            // GameTime is started only in debug mode.
            if (debugMode) GameTime.start(application)
        }
    }
}
