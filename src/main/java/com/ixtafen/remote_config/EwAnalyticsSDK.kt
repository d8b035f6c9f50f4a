/*
 * Gates analytics calls behind the enabled flag: each lifecycle hook and getProperty forwards to
 * EwEventSDK only while enabled is true. Otherwise the hooks do nothing and getProperty returns
 * null.
 */
package com.ixtafen.remote_config

import android.app.Activity

import b1.AnalyticsConfig

import com.ixtafen.event.EwEventSDK

object EwAnalyticsSDK {
    private var useRemote = true
    private var enabled = true
    private var configStore: AnalyticsConfig? = null
    /**
     * Read-only view of configStore, which starts as null.
     */
    val config: AnalyticsConfig?
        get() = configStore

    /**
     * The block is evaluated only when enabled, so a disabled SDK never reaches EwEventSDK and the
     * default is returned as given.
     */
    private fun <T> resolveValue(default: T, block: () -> T): T {
        return if (enabled) block() else default
    }

    @JvmStatic
    fun getProperty(name: String): String? = resolveValue(null) {
        EwEventSDK.getPropertyValue(name)
    }

    @JvmStatic
    fun onCreate(activity: Activity) {
        if (enabled) EwEventSDK.onCreate(activity)
    }

    @JvmStatic
    fun onDestroy(activity: Activity) {
        if (enabled) EwEventSDK.onDestroy(activity)
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        if (enabled) EwEventSDK.onPause(activity)
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        if (enabled) EwEventSDK.onResume(activity)
    }

    // 远程配置来源
    enum class RemoteSource {
        FIREBASE,
        UMENG,
        YIFAN,
        CONFIG_JSON_notSupportYet,    // 暂未支持
        CUSTOM,     // 自定义
    }

    // 参数来源
    enum class ValueSource {
        STATIC,     // 静态值
        LOCAL,      // 本地值
        REMOTE,     // 远程参数
    }

    enum class AnalyticsPlatform {
        FIREBASE,
        UMENG,
        YIFAN,
    }
}
