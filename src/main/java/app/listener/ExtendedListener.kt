/*
 * Callback contract for a start signal, each received value, and value changes.
 */
package app.listener

import app.config.ConfigValue

/**
 * 监听开始及值改变的回调
 */
interface ExtendedListener {
    fun onStart()
    fun onReceive(key: String, value: ConfigValue)
    fun onChange(key: String, current: ConfigValue, last: ConfigValue?)
}
