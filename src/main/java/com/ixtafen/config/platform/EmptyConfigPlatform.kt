/*
 * A do-nothing platform named "empty": it ignores value changes, and its boolean and value lookups
 * always return null, so no key resolves through it.
 */
package com.ixtafen.config.platform

import app.config.ConfigValue
import app.config.FallbackConfigValue
import com.ixtafen.pool.StateEntry

class EmptyConfigPlatform : ConfigPlatform() {

    override val platformName: String
        get() = "empty"

    override val dataKey: String
        get() = "empty_config_data"

    override fun onValueChanged(key: String, value: ConfigValue, force: Boolean) {
    }

    override fun getBoolean(key: String): Boolean? = null

    override fun findValue(key: String): FallbackConfigValue? = null

    override fun update(stateValue: StateEntry<String, Any>, integer: Int?): Boolean {
        TODO("Not yet implemented")
    }
}
