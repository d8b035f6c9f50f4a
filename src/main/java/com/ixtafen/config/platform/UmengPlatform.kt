/*
 * Backs configuration with Umeng remote config, with auto-update off. Values flow through the
 * registered status listener: a completed fetch triggers activation, and a completed activation
 * loads bind rules. It then posts to the main thread, where priority becomes 2 and listeners and
 * EwConfigSDK.config?.onStart() are notified. Until then priority stays 1. Reads and update treat
 * a missing instance or value as absent.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import app.listener.ConfigListener
import app.listeners.CallbackRegistry
import app.log.LogManager
import app.platform.MainThreadHandler
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.pool.StateEntry
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class UmengPlatform : RemoteConfigPlatform() {

    override val platformName: String get() = "umeng"
    override val dataKey: String get() = "umeng_config_data"

    override fun initialize(application: Application, listener: CallbackRegistry<ConfigListener>) {
        super.initialize(application, listener)
        LogManager.info("initialize Umeng Remote Config")
        val config = UMRemoteConfig.getInstance()
        // With auto-update off, fetched values apply only when activeFetchConfig is called in
        // onFetchComplete.
        config.setConfigSettings(RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build())
        Debugger.onUmengInit()
        // Priority is set before the listener is registered, so lookups see the loading state from
        // now on.
        priority = 1
        config.setOnNewConfigfecthed(object : OnConfigStatusChangedListener {
            override fun onFetchComplete() {
                config.activeFetchConfig()
                LogManager.info("Umeng Remote Config Fetch Complete!")
            }

            override fun onActiveComplete() {
                // Bind rules load on the callback thread before the post, so they are in place
                // when listeners receive onConfigLoaded.
                loadParams()
                MainThreadHandler.postToMain {
                    onParamsLoaded(this@UmengPlatform, listener)
                }
                LogManager.info("initialize Umeng Remote Config Success!")
            }

            // Unlike FirebasePlatform, priority reaches 2 only inside this main-thread task.
            private fun onParamsLoaded(platform: UmengPlatform, listener: CallbackRegistry<ConfigListener>) {
                platform.priority = 2
                LogManager.info("onParamsLoaded")
                listener.dispatchAll {
                    it.onConfigLoaded()
                }
                EwConfigSDK.config?.onStart()
            }
        })
    }

    override fun readRemoteValue(key: String): FallbackConfigValue? = UMRemoteConfig.getInstance()?.getConfigValue(key)?.let {
        StringConfigValue(EwConfigSDK.ValueSource.REMOTE, it)
    }

    override fun update(stateValue: StateEntry<String, Any>, integer: Int?): Boolean {
        // A null instance or value returns false, the same as a blank one.
        val string = UMRemoteConfig.getInstance()?.getConfigValue(stateValue.key) ?: return false
        if (string.isBlank()) return false

        stateValue.setValueWithTtl(string, integer ?: 300, false)
        return true
    }
}
