/*
 * Sends analytics events and user properties to Firebase, Umeng and the YF data agent, either
 * directly or through sdkX endpoints. Each logEvent overload copies the shared defaultParams map,
 * lays the call's own parameters on top and sends the result to each enabled platform. It adds up
 * the value each platform returns into a count, then passes the event to listeners, the debugger
 * recorder, AnalyticsReporter, the debug logger and the configured callback. Whether a platform is
 * enabled is decided on every call, and an only-this-platform flag on any of the three overrides
 * the local enable fields. Default parameters are mirrored into StatePool, and construction
 * installs a StatePool creator for pp_-prefixed keys.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.debugger.DebuggerEvent
import com.ixtafen.pool.StatePool
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import g0.AnalyticsReporter
import callback.AnalyticsListener
import k0.DebugLogger
import util.ListenerHolder
import m0.PrefixedStateEntry
import util.PreferenceUtils
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * listeners may be null, as it is for the lifecycle subclass, and then no listener is notified.
 */
internal open class AnalyticsManager(private val listeners: ListenerHolder<AnalyticsListener>?) {
  companion object {
    /**
     * Shared by all instances; when true it turns Umeng off unless Umeng is the only platform.
     */
    private var umengBlocked: Boolean = false
  }

  /**
   * Availability flags are filled by detectSdks during construction; the isXEnabled getters check
   * them first.
   */
  private var firebaseAvailable: Boolean = false
  private var umengAvailable: Boolean = false
  private var yfAvailable: Boolean = false
  private var sdkxAvailable: Boolean = false
  /**
   * These are read only as the last fallback in the isXEnabled getters, after no
   * only-this-platform flag has decided.
   */
  private var firebaseEnabled: Boolean = false
  private var umengEnabled: Boolean = false
  private var yfEnabled: Boolean = false
  private var useSdkxEndpoint: Boolean = false

  /**
   * Runs before defaultParams is initialized, because initializers and init blocks run in
   * declaration order, so code added here must not read defaultParams.
   */
  init {
    detectSdks()
    // 注册动态创建器：识别 pp_ 前缀
    StatePool.setCreator { key ->
      if (key.startsWith("pp_")) {
        // For example, the key pp_level yields an entry for level, because the three-character
        // prefix is dropped.
        PrefixedStateEntry(key.substring(3))
      } else {
        // Keys without the pp_ prefix get null from this creator.
        null
      }
    }
  }

  private val defaultParams: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

  /**
   * Returns the same map it was given, so bundle values overwrite defaults with the same key,
   * while a null bundle value is skipped and any default for that key stays.
   */
  private fun copyBundle(bundle: Bundle, map: HashMap<String, Any>): HashMap<String, Any> {
    return map.apply {
      bundle.keySet().forEach { key ->
        val value = bundle.get(key)
        if(value != null) put(key, value)
      }
    }
  }

  // ---- feature detection & dispatch helpers ----
  private fun detectSdks() {
    // Referencing the class literal loads the class; if the library is absent, the error is caught
    // and the flag becomes false.
    firebaseAvailable = try {
      FirebaseAnalytics::class.java
      true
    } catch (_: Throwable) {
      false
    }
    umengAvailable = try {
      true
    } catch (_: Throwable) {
      false
    }
    yfAvailable = try {
      true
    } catch (_: Throwable) {
      false
    }
    sdkxAvailable = try {
      sdkX::class.java
      true
    } catch (_: Throwable) {
      false
    }
  }

  /**
   * Firebase-only returns true, Umeng-only or Yifan-only returns false, and otherwise the local
   * enable flag decides.
   */
  private val isFirebaseEnabled: Boolean
    get() {
      if (!firebaseAvailable) return false
      if (EwEventSDK.getFirebasePlatform().onlyThisPlatform) return true
      if (EwEventSDK.getUmengPlatform().onlyThisPlatform) return false
      if (EwEventSDK.getYifanPlatform().onlyThisPlatform) return false
      return firebaseEnabled
    }

  /**
   * Unlike the other getters, this one checks umengBlocked after its own only-platform check, so
   * Umeng-only overrides the block.
   */
  protected val isUmengEnabled: Boolean
    get() {
      if (!umengAvailable) return false
      if (EwEventSDK.getUmengPlatform().onlyThisPlatform) return true
      if (umengBlocked) return false
      if (EwEventSDK.getFirebasePlatform().onlyThisPlatform) return false
      if (EwEventSDK.getYifanPlatform().onlyThisPlatform) return false
      return umengEnabled
    }

  protected val isYfEnabled: Boolean
    get() {
      if (!yfAvailable) return false
      if (EwEventSDK.getYifanPlatform().onlyThisPlatform) return true
      if (EwEventSDK.getFirebasePlatform().onlyThisPlatform) return false
      if (EwEventSDK.getUmengPlatform().onlyThisPlatform) return false
      return yfEnabled
    }

  /**
   * This is false whenever sdkX failed to load, whatever useSdkxEndpoint holds.
   */
  val isSdkxRouting: Boolean
    get() = if (sdkxAvailable) useSdkxEndpoint else false

  /**
   * Returns 0 when Firebase is disabled and the platform's value when it sent, so callers can add
   * the results into a count.
   */
  private fun logFirebase(context: Context, name: String, params: Map<String, Any>?): Int {
    if (!isFirebaseEnabled) return 0
    if (isSdkxRouting) {
      sdkX.trackEvent(EventEndPoint.FIREBASE, name, params)
    } else {
      // A null params map becomes a null bundle, which is logged as an event without parameters.
      val bundle = params?.toBundle()
      FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
    }
    return EwEventSDK.getFirebasePlatform().value
  }

  private fun logUmeng(context: Context, name: String, params: Map<String, Any>?): Int {
    if (!isUmengEnabled) return 0
    if (isSdkxRouting) {
      sdkX.trackEvent(EventEndPoint.UMENG, name, params)
    } else {
      if (params == null) MobclickAgent.onEvent(context, name)
      else MobclickAgent.onEventObject(context, name, params)
    }
    return EwEventSDK.getUmengPlatform().value
  }

  private fun logYf(name: String, params: Map<String, Any>?): Int {
    if (!isYfEnabled) return 0
    if (isSdkxRouting) {
      sdkX.trackEvent(EventEndPoint.YF, name, params)
    } else {
      YFDataAgent.trackEvents(name, params)
    }
    return EwEventSDK.getYifanPlatform().value
  }

  /**
   * Int, Long, Boolean, String, Float and Double get typed puts; any other value is stored as its
   * toString text, so listOf(1, 2) becomes the string [1, 2].
   */
  private fun Map<String, Any>.toBundle(): Bundle = Bundle().also {
    for ((key, value) in this) {
      when (value) {
        is Int -> it.putInt(key, value)
        is Long -> it.putLong(key, value)
        is Boolean -> it.putBoolean(key, value)
        is String -> it.putString(key, value)
        is Float -> it.putFloat(key, value)
        is Double -> it.putDouble(key, value)
        else -> it.putString(key, "$value")
      }
    }
  }

  /**
   * The key overwrites any earlier value, and Firebase then receives the whole default map again,
   * while Umeng and YF get the defaults merged into each event instead.
   */
  fun setDefaultParameter(context: Context, key: String, value: Any) {
    defaultParams[key] = value

    if (isFirebaseEnabled) {
      val params = defaultParams.toBundle()
      FirebaseAnalytics.getInstance(context).setDefaultEventParameters(params)
    }
    // 同步写入 StatePool
    StatePool.setValue(key, value)

    DebugLogger.getInstance()?.log("添加默认埋点参数", "$key=$value")
  }

  fun logEvent(context: Context, event: String) {
    // The copy freezes the defaults for this event; an empty default map is passed on as null, not
    // as an empty map.
    val params = if (defaultParams.isEmpty()) null else HashMap(defaultParams)
    var count = 0
    // Firebase 的默认参数已通过 setDefaultEventParameters 设置
    count += logFirebase(context, event, null)
    count += logUmeng(context, event, params)
    count += logYf(event, params)
    listeners?.notifyListeners { onEvent(event, params) }
    DebuggerEvent.recordEvent(context, event, params)
    // count holds only the values of platforms that actually sent, so it is 0 when none is
    // enabled.
    AnalyticsReporter.reportEvent(event, params, count)
    DebugLogger.getInstance()?.log(event, DebugLogger.platformTag(count))
    EwEventSDK.getConfiguration()?.onEvent(event, params)
  }

  fun logEvent(context: Context, event: String, params: Bundle) {
    // Starts from a copy of the defaults and lays the bundle on top, so a bundle key that matches
    // a default key wins.
    val mapParams = copyBundle(params, HashMap(defaultParams))
    var count = 0
    // Unlike the overload without parameters, Firebase also gets the merged map here, so defaults
    // reach it both through setDefaultEventParameters and inside the event.
    count += logFirebase(context, event, mapParams)
    count += logUmeng(context, event, mapParams)
    count += logYf(event, mapParams)
    listeners?.notifyListeners { onEvent(event, mapParams) }
    DebuggerEvent.recordEvent(context, event, mapParams)
    AnalyticsReporter.reportEvent(event, mapParams, count)
    DebugLogger.getInstance()?.log(event, mapParams, DebugLogger.platformTag(count))
    EwEventSDK.getConfiguration()?.onEvent(event, mapParams)
  }

  fun logEvent(context: Context, event: String, params: Map<String, Any>) {
    // putAll lets the caller's params replace defaults that share a key.
    val mapParams = HashMap(defaultParams).apply {
      putAll(params)
    }
    var count = 0
    count += logFirebase(context, event, mapParams)
    count += logUmeng(context, event, mapParams)
    count += logYf(event, mapParams)
    listeners?.notifyListeners { onEvent(event, mapParams) }
    DebuggerEvent.recordEvent(context, event, mapParams)
    AnalyticsReporter.reportEvent(event, mapParams, count)
    DebugLogger.getInstance()?.log(event, mapParams, DebugLogger.platformTag(count))
    EwEventSDK.getConfiguration()?.onEvent(event, mapParams)
  }

  /**
   * Reads the ew_analytics preference group, which setUserProperty writes.
   */
  fun getUserProperty(name: String): String {
    return PreferenceUtils.getString(name, "ew_analytics")
  }

  /**
   * StatePool is cleared before the map entry is removed; old is null when the key was never set,
   * so the log then shows key->null.
   */
  fun removeDefaultParameter(context: Context, key: String) {
    // 同步清除 StatePool 中的对应值
    StatePool.update(key, null)
    val old = defaultParams.remove(key)
    if (isFirebaseEnabled) {
      FirebaseAnalytics.getInstance(context).setDefaultEventParameters(defaultParams.toBundle())
    }
    DebugLogger.getInstance()?.log("移除默认埋点参数", "$key->$old")
  }

  /**
   * Only Firebase and YF receive user properties here, and only their values are added to the
   * count.
   */
  open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
    // Firebase direct calls, preferences, listeners and the reporter get this text form, while
    // sdkX and YF get the original value.
    val value = "$propertyValue"
    var count = 0
    if (isFirebaseEnabled) {
      // This branch checks sdkxAvailable, not isSdkxRouting, so sdkX takes the property whenever
      // it is loaded, even when events go directly to the platform.
      if (sdkxAvailable) {
        sdkX.setUserProperty(EventEndPoint.FIREBASE, propertyName, propertyValue)
      } else {
        FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, value)
      }
      count += EwEventSDK.getFirebasePlatform().value
    }
    if (isYfEnabled) {
      if (sdkxAvailable) {
        sdkX.setUserProperty(EventEndPoint.YF, propertyName, propertyValue)
      } else {
        YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
      }
      count += EwEventSDK.getYifanPlatform().value
    }

    // The value is stored as text under the "ew_analytics" preference group, where getUserProperty
    // reads it back.
    PreferenceUtils.putString(propertyName, value, "ew_analytics")
    listeners?.notifyListeners { onUserProperty(propertyName, value) }
    DebuggerEvent.recordUserProperty(context, propertyName, "$propertyValue")
    AnalyticsReporter.reportUserProperty(propertyName, value, count)
    DebugLogger.getInstance()?.log("设置用户属性", "$propertyName=$value", DebugLogger.platformTag(count))
  }

  /**
   * These lifecycle hooks do nothing here; ActivityAnalyticsTracker overrides them.
   */
  open fun onCreate(activity: Activity) {}
  open fun onResume(activity: Activity) {}
  open fun onPause(activity: Activity) {}
  open fun onDestroy(activity: Activity) {}
}
