/*
 * Defines the common shape of a remote config source: subclasses supply a name, a storage key,
 * value lookups and a way to refresh a state entry. The base keeps the Application passed to
 * initialize and uses it to publish A/B-test user properties through the event SDK. reportAbTest
 * depends on that stored Application, so overrides of initialize must call super first, as
 * CallSuper requires.
 */
package com.ixtafen.config.platform

import android.app.Application
import androidx.annotation.CallSuper
import app.config.ConfigValue
import app.config.FallbackConfigValue
import app.listener.ConfigListener
import app.listeners.CallbackRegistry
import app.platform.LibraryAvailability
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StateEntry

abstract class ConfigPlatform {

    abstract val platformName: String
    abstract val dataKey: String
    abstract fun onValueChanged(key: String, value: ConfigValue, force: Boolean)
    abstract fun getBoolean(key: String): Boolean?
    abstract fun findValue(key: String): FallbackConfigValue?
    abstract fun update(stateValue: StateEntry<String, Any>, integer: Int?): Boolean

    // 3 until initialized, 1 while loading, 2 once remote values are active
    var priority: Int = 3
    private var application: Application? = null

    @CallSuper
    open fun initialize(application: Application, listener: CallbackRegistry<ConfigListener>) {
        this.application = application
    }

    protected fun reportAbTest(propertyName: String, propertyValue: String, appendAbTest: Boolean, multiAbTest: String?) {
        // Before initialize has run there is no Application, so nothing is reported.
        val app = application?: return
        if (!LibraryAvailability.isFallbackEnabled) return
        // An unchanged value is not sent again, so repeated calls with the same value cost
        // nothing.
        if (propertyValue == EwEventSDK.getUserProperty(propertyName)) return
        EwEventSDK.setUserPropertyString(app, propertyName, propertyValue)
        if (appendAbTest) {
            EwEventSDK.getYifanPlatform().setUserProperty(app, "abtest", propertyValue)
        }
        // Null or empty multi-test text sends nothing. RemoteConfigPlatform passes an empty string
        // when no combination was built.
        if (!multiAbTest.isNullOrEmpty()) {
            EwEventSDK.getYifanPlatform().setUserProperty(app, "abtest_multi", multiAbTest)
        }
    }

}
