/*
 * Routes event logging, default parameters, user properties and activity lifecycle calls to one
 * AnalyticsManager built around a ListenerHolder of AnalyticsListener. getAnalyticsManager returns
 * analyticsOverride when it is non-null and the default manager otherwise, so every call goes to
 * whichever of the two it returns. EventPlatform constants call back into these same methods and
 * raise their onlyThisPlatform flag only while that call runs, so code that reads the flag can
 * tell the call is aimed at that one platform.
 */
package com.ixtafen.event

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ixtafen.event.analytics.AnalyticsManager
import callback.AnalyticsListener
import callback.EventInterceptor
import util.ListenerHolder

/**
 * The entry to log event.
 */
object EwEventSDK {
    private var listenerRegistry = ListenerHolder<AnalyticsListener>()
    private var analyticsManager = AnalyticsManager(listenerRegistry)
    private var analyticsOverride: AnalyticsManager? = null

    private val firebasePlatform = EventPlatform.FIREBASE
    private val umengPlatform = EventPlatform.UMENG
    private val yifanPlatform = EventPlatform.YIFAN
    private var platforms: Array<EventPlatform> = emptyArray()

    /**
     * Add a default parameter for every event.
     */
    @JvmStatic
    fun addDefaultEventParameters(context: Context, key: String, value: Any) {
        getAnalyticsManager().setDefaultParameter(context, key, value)
    }

    @JvmStatic
    fun getConfiguration(): EventInterceptor? = configuration

    /**
     * It starts as null, and getConfiguration returns it unchanged.
     */
    private var configuration: EventInterceptor? = null

    private fun getAnalyticsManager(): AnalyticsManager {
        // The choice is made again on each call, so a non-null override redirects all later calls
        // without changing the default manager.
        return analyticsOverride ?: analyticsManager
    }

    @JvmStatic
    fun logEvent(context: Context, event: String) {
        getAnalyticsManager().logEvent(context, event)
    }

    @JvmStatic
    fun getUmengPlatform(): EventPlatform {
        return umengPlatform
    }

    @JvmStatic
    fun logEventWithBundle(context: Context, event: String, params: Bundle) {
        getAnalyticsManager().logEvent(context, event, params)
    }

    @JvmStatic
    fun getFirebasePlatform(): EventPlatform {
        return firebasePlatform
    }

    @JvmStatic
    fun logEventWithMap(context: Context, event: String, params: Map<String, Any>) {
        getAnalyticsManager().logEvent(context, event, params)
    }

    @JvmStatic
    fun getUserProperty(name: String): String {
        // This returns the value that setUserProperty last stored for the name, or "" if none.
        return getAnalyticsManager().getUserProperty(name)
    }

    @JvmStatic
    fun getYifanPlatform(): EventPlatform {
        return yifanPlatform
    }

    @JvmStatic
    fun removeDefaultEventParameters(context: Context, key: String) {
        getAnalyticsManager().removeDefaultParameter(context, key)
    }

    /**
     * Set a property for current user.
     */
    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        getAnalyticsManager().setUserProperty(context, propertyName, propertyValue)
    }

    @JvmStatic
    fun setUserPropertyString(context: Context, propertyName: String, propertyValue: String) {
        // This is a typed shortcut; it goes through the general setUserProperty path.
        setUserProperty(context, propertyName, propertyValue)
    }

    /**
     * The four lifecycle hooks pass the activity unchanged to the current manager.
     */
    @JvmStatic
    fun onCreate(activity: Activity) {
        getAnalyticsManager().onCreate(activity)
    }

    @JvmStatic
    fun onDestroy(activity: Activity) {
        getAnalyticsManager().onDestroy(activity)
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        getAnalyticsManager().onPause(activity)
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        getAnalyticsManager().onResume(activity)
    }

    /**
     * Each constant is one shared object, so every caller of that constant sees the same
     * onlyThisPlatform value; 1, 2 and 4 are distinct powers of two.
     */
    enum class EventPlatform(val value: Int) {
        FIREBASE(1),
        UMENG(2),
        YIFAN(4);

        var onlyThisPlatform: Boolean = false

        /**
         * The flag reads true only while block runs and is set back to false after it returns.
         */
        private fun onlyThisPlatform(block: () -> Unit) {
            onlyThisPlatform = true
            block()
            onlyThisPlatform = false
        }

        /**
         * Calls are qualified with EwEventSDK because the enum has members with the same names,
         * and an unqualified call would resolve to those members first.
         */
        fun addDefaultEventParameters(context: Context, key: String, value: Any) {
            onlyThisPlatform {
                EwEventSDK.addDefaultEventParameters(context, key, value)
            }
        }

        fun logEvent(context: Context, event: String) {
            onlyThisPlatform {
                EwEventSDK.logEvent(context, event)
            }
        }

        fun removeDefaultEventParameters(context: Context, key: String) {
            onlyThisPlatform {
                EwEventSDK.removeDefaultEventParameters(context, key)
            }
        }

        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            onlyThisPlatform {
                EwEventSDK.setUserProperty(context, propertyName, propertyValue)
            }
        }

        /**
         * This goes through logEventWithBundle because an unqualified logEvent with a Bundle would
         * resolve to this same enum overload and call itself.
         */
        fun logEvent(context: Context, event: String, params: Bundle) {
            onlyThisPlatform {
                logEventWithBundle(context, event, params)
            }
        }

        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            onlyThisPlatform {
                logEventWithMap(context, event, params)
            }
        }
    }
}
