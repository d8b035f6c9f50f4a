/*
 * Serves config values through IxtafenParse rule resolution and drops every write.
 */
package com.ixtafen.config.platform

import com.ixtafen.config.util.IxtafenParse
import values.ConfigInput
import values.ConfigValue

class IxtafenPlatform : ConfigPlatform() {

    private val parser = IxtafenParse().apply {
        // When a winning branch carries a pair, it reaches onValueChanged during getValue.
        onChange = { name, status -> onValueChanged(name, status) }
    }

    override fun setValue(key: String, value: ConfigInput, flush: Boolean) {
        // Writes are ignored on this platform.
    }

    override fun getValue(key: String): ConfigValue? {
        return parser.resolve(key)
    }
}
