/*
 * Serves configuration from sdkX online params, which it reads synchronously with no fetch step.
 * initialize therefore sets priority 2 at once, loads bind rules, and notifies listeners and
 * EwConfigSDK.config?.onStart() on the calling thread. update stores any non-blank value, with a
 * lifetime of 300 unless the caller supplies one.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import app.listener.ConfigListener
import app.listeners.CallbackRegistry
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.pool.StateEntry
import com.ixtafen.sdkx.sdkX

class SdkXPlatform : RemoteConfigPlatform() {

    override val platformName: String get() = "sdkx"
    override val dataKey: String get() = "sdkx_config_data"

    override fun initialize(application: Application, listener: CallbackRegistry<ConfigListener>) {
        super.initialize(application, listener)
        priority = 2
        loadParams()
        listener.dispatchAll {
            it.onConfigLoaded()
        }
        EwConfigSDK.config?.onStart()
    }

    override fun readRemoteValue(key: String): FallbackConfigValue = StringConfigValue(EwConfigSDK.ValueSource.REMOTE, sdkX.getOnlineParam(key))

    override fun update(stateValue: StateEntry<String, Any>, integer: Int?): Boolean {
        val string = sdkX.getOnlineParam(stateValue.key)
        // A blank online param leaves the entry unchanged and returns false.
        if (string.isBlank()) return false

        stateValue.setValueWithTtl(string, integer ?: 300, false)
        return true
    }
}
