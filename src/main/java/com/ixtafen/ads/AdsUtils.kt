package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.commonsdk.UMConfigure
import java.lang.ref.WeakReference

// Package-level helpers of the SdkX implementation: configuration (string resources named
// sdkX_*), the current activity, logging, preferences and the analytics services.

private const val TAG = "SdkX"

/**
 * lateinit: reading any of these before initUtils throws UninitializedPropertyAccessException.
 */
private lateinit var application: Application
private lateinit var resolver: StringResolver
/**
 * Weak, so a destroyed activity can still be collected.
 */
private var currentActivityRef: WeakReference<Activity>? = null
private var splashSuppressed = false

/**
 * Must run first: keeps the application and follows the activity in front.
 */
fun initUtils(app: Application) {
    application = app
    resolver = StringResolver(app)
    // Both created and resumed rebind, so the activity back in front is current again after
    // another one closes.
    app.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            bindActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            bindActivity(activity)
        }
    })
}

/**
 * The configuration value of [key] (a string resource), or "" when the app defines none.
 */
fun getConfigString(key: String): String = resolver.getStringByName(key)

/**
 * Blank counts as unset: "  " is not a value.
 */
fun String.isValid(): Boolean = isNotBlank()

fun isUnset(value: String): Boolean = !value.isValid()

fun hasValue(value: String): Boolean = value.isValid()

fun isValidAdUnit(adUnitId: String): Boolean = adUnitId.isValid()

/**
 * True for debuggable builds, read from the manifest flag.
 */
fun isDebug(): Boolean = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

fun isLtvLogEnabled(): Boolean = isDebug()

fun bindActivity(activity: Activity) {
    currentActivityRef = WeakReference(activity)
}

fun getCurrentActivity(): Activity? = currentActivityRef?.get()

/**
 * Throws when no activity is bound or it has been collected.
 */
fun currentActivity(): Activity = getCurrentActivity() ?: throw IllegalStateException("no activity")

/**
 * Every caller shares one preferences file, private to the app.
 */
fun sharedPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences(".ads", Context.MODE_PRIVATE)

fun isSplashSuppressed(): Boolean = splashSuppressed

fun setSplashSuppressed(suppressed: Boolean) {
    splashSuppressed = suppressed
}

/**
 * null becomes "", so callers never get null.
 */
fun getDeviceId(): String =
    Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // False when there is no connectivity service or no active network.
    return manager?.activeNetworkInfo?.isConnected == true
}

fun log(message: String) {
    logInfo(message)
}

fun logInfo(message: String) {
    Log.i(TAG, message)
}

fun logError(message: String) {
    Log.e(TAG, message)
}

fun logEvent(message: String) {
    Log.i(TAG, "event: $message")
}

fun String.logDebug() {
    // Dropped outside debuggable builds.
    if (isDebug()) Log.d(TAG, this)
}

/**
 * YF (Fineboost) is on when its library is packaged.
 */
fun isYFEnabled(): Boolean = try {
    // Callers should check this before setYFUserProperty, which uses YFDataAgent directly.
    Class.forName("com.fineboost.sdk.dataacqu.YFDataAgent")
    true
} catch (e: ClassNotFoundException) {
    false
}

fun setYFUserProperty(key: String, value: Any) {
    YFDataAgent.trackUserSet(mapOf(key to value))
}

/**
 * Session tracking for Adjust and UMeng, and hot-launch counting; UMeng is pre-initialised (no
 * data is sent before consent).
 */
fun initServices(app: Application) {
    // Callbacks see only activities created after they are registered, so this must run before the
    // first activity starts.
    app.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    app.registerActivityLifecycleCallbacks(UmengLifecycleCallbacks())
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
    // A blank or missing key leaves UMeng untouched.
    getConfigString("sdkX_umengKey").takeIf(String::isValid)?.let {
        UMConfigure.preInit(app, it, SdkX.channel)
    }
}

/**
 * With [fullScreen], every activity's window hides the status bar.
 */
fun initComponents(app: Application, fullScreen: Boolean) {
    if (!fullScreen) return
    app.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Set per window when it is created; activities already open keep their status bar.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    })
}

/**
 * Starts UMeng and Adjust once the launch flow has passed (policy accepted).
 */
fun initActivity(activity: Activity) {
    // Same key as preInit; both are skipped when it is blank.
    getConfigString("sdkX_umengKey").takeIf(String::isValid)?.let {
        UMConfigure.init(activity.applicationContext, it, SdkX.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }
    getConfigString("sdkX_adjustToken").takeIf(String::isValid)?.let {
        // Debuggable builds report to the Adjust sandbox, others to production.
        val environment = if (isDebug()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        Adjust.onCreate(AdjustConfig(activity.applicationContext, it, environment))
    }
}
