/*
 * Callbacks for a single received value and for value changes.
 */
package app.listener

import app.config.ConfigValue

/**
 * 监听值改变的回调
 */
interface ValueListener {
    fun onValues(key: String, current: ConfigValue, last: ConfigValue?)
    fun onValue(key: String, value: ConfigValue)
}
