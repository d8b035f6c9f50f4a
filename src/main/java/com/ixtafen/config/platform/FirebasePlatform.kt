/*
 * Backs configuration with Firebase Remote Config. initialize fetches and then activates. Only
 * when both succeed does it load bind rules, raise priority to 2 and post the listener
 * notification and EwConfigSDK.config?.onStart() to the main thread. If either step fails, no
 * callback runs and priority stays 1. Reads go straight to the FirebaseRemoteConfig singleton.
 * update picks a default lifetime from the value's source.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.FallbackConfigValue
import app.config.FirebaseConfigValue
import app.listener.ConfigListener
import app.listeners.CallbackRegistry
import app.log.LogManager
import app.platform.MainThreadHandler
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.pool.StateEntry
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebasePlatform : RemoteConfigPlatform() {

    override val platformName: String get() = "firebase"
    override val dataKey: String get() = "firebase_config_data"

    override fun initialize(application: Application, listener: CallbackRegistry<ConfigListener>) {
        super.initialize(application, listener)
        priority = 1
        LogManager.info("initialize Firebase Remote Config")
        val builder = FirebaseRemoteConfigSettings.Builder()
        // Within 3600 seconds of the last successful fetch, Firebase serves fetch() from its cache
        // instead of the network.
        builder.setMinimumFetchIntervalInSeconds(3600)
        val config = FirebaseRemoteConfig.getInstance()
        config.setConfigSettingsAsync(builder.build())
        config.fetch().addOnSuccessListener {
            config.activate().addOnSuccessListener {
                loadParams()
                // This is set on the task callback before the main-thread post, so lookups already
                // see priority 2 when listeners hear onConfigLoaded.
                priority = 2
                LogManager.info("firebase初始化成功!")
                MainThreadHandler.postToMain {
                    onParamsLoaded(listener)
                }
            }
        }
    }

    private fun onParamsLoaded(listener: CallbackRegistry<ConfigListener>) {
        LogManager.info("onParamsLoaded")
        listener.dispatchAll {
            it.onConfigLoaded()
        }
        EwConfigSDK.config?.onStart()
    }

    override fun readRemoteValue(key: String): FallbackConfigValue = FirebaseConfigValue(FirebaseRemoteConfig.getInstance().getValue(key))

    override fun update(stateValue: StateEntry<String, Any>, integer: Int?): Boolean {
        val value = FirebaseRemoteConfig.getInstance().getValue(stateValue.key)
        val string = value.asString()
        // A blank value leaves the entry untouched and reports false.
        if (string.isBlank()) return false

        // A caller-supplied integer overrides every branch. With null, a remote value gets 300, an
        // in-app default gets 99 and a static value gets 1. For example, remote "abc" is stored
        // with 300.
        when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> stateValue.setValueWithTtl(string, integer ?: 1, false)
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> stateValue.setValueWithTtl(string, integer ?: 99, false)
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> stateValue.setValueWithTtl(string, integer ?: 300, false)
        }

        return true
    }
}
