/*
 * Backs configuration with Yifan remote config, with auto-update off. The sequence matches
 * UmengPlatform, but the status callbacks live in the named YifanListener, which holds the config
 * instance, this platform and the listener registry. Fetch completion activates the fetched
 * config. Activation loads bind rules, then posts to the main thread to set priority 2 and notify
 * listeners and EwConfigSDK.config?.onStart(). Lookups and update read the YFRemoteConfig
 * singleton and treat a missing instance or value as absent.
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
import com.fineboost.sdk.cconfig.RemoteConfigSettings
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener

class YifanPlatform : RemoteConfigPlatform() {

    /**
     * Holds the platform so that callbacks can load its bind rules and raise its priority once
     * activation finishes.
     */
    class YifanListener(
        private val config: YFRemoteConfig,
        private val platform: YifanPlatform,
        private val listener: CallbackRegistry<ConfigListener>
    ) : ConfigStatusChangedListener {
        override fun onFetchComplete() {
            // Auto-update is off, so fetched values apply only through this explicit activation.
            config.activeFetchConfig()
            LogManager.info("Yifan Remote Config Fetch Complete!")
        }

        override fun onActiveComplete() {
            // This runs before the main-thread post, so rules are loaded before any listener hears
            // onConfigLoaded.
            platform.loadParams()
            MainThreadHandler.postToMain {
                onParamsLoaded(listener)
            }
            LogManager.info("initialize Yifan Remote Config Success!")
        }

        private fun onParamsLoaded(listener: CallbackRegistry<ConfigListener>) {
            // Priority becomes 2 only on the main thread, just before listeners are notified.
            platform.priority = 2
            LogManager.info("onParamsLoaded")
            listener.dispatchAll {
                it.onConfigLoaded()
            }
            EwConfigSDK.config?.onStart()
        }
    }

    override val platformName: String get() = "yifan"
    override val dataKey: String get() = "yifan_config_data"

    override fun initialize(application: Application, listener: CallbackRegistry<ConfigListener>) {
        super.initialize(application, listener)
        LogManager.info("initialize Yifan Remote Config")
        val config = YFRemoteConfig.getInstance()
        config.setConfigSettings(RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build())
        Debugger.onYifanInit()
        // Priority is set before the listener is registered, so lookups see the loading state
        // until activation.
        priority = 1
        config.setOnNewConfigfecthed(YifanListener(config, this, listener))
    }

    override fun readRemoteValue(key: String): FallbackConfigValue? = YFRemoteConfig.getInstance()?.getConfigValue(key)?.let {
        StringConfigValue(EwConfigSDK.ValueSource.REMOTE, it)
    }

    override fun update(stateValue: StateEntry<String, Any>, integer: Int?): Boolean {
        // A null instance or value returns false without touching the entry.
        val string = YFRemoteConfig.getInstance()?.getConfigValue(stateValue.key) ?: return false
        if (string.isBlank()) return false

        stateValue.setValueWithTtl(string, integer ?: 300, false)
        return true
    }
}
