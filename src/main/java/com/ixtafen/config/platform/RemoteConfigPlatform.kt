/*
 * Adds layered lookups and A/B-test binding on top of a raw remote source. loadParams parses the
 * "params_config" JSON into one BindRule per key and keeps its "multi_abTest" object; subclasses
 * call it after their values become active. findValue first tries the conditional values of a rule
 * whose state flag is true, then falls back to the subclass's readRemoteValue. onValueChanged uses
 * the same rules to report a bound property's value as a user property.
 */
package com.ixtafen.config.platform

import app.config.ConfigValue
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import app.filter.BindRule
import app.log.LogManager
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.ConfigCache
import com.ixtafen.config.core.DataManager
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import org.json.JSONObject

abstract class RemoteConfigPlatform : ConfigPlatform() {

    private val params = HashMap<String, BindRule>()
    private var abTestJson: JSONObject? = null

    abstract fun readRemoteValue(key: String): FallbackConfigValue?

    private fun findFilteredValue(key: String): String? {
        // A rule loaded from params_config takes precedence over ConfigCache.entries for the same
        // key. params stays empty until loadParams runs.
        val config = params[key]?: ConfigCache.entries[key]
        config?.conditionalValues?.forEach { (cKey, cValue) ->
            // the first filter whose "$ft_" flag is set wins
            if (StatePool.getBoolean("\$ft_$cKey")) {
                LogManager.ifReady()?.info("参数${key}匹配过滤器[$cKey]成功，值=$cValue")
                return cValue
            }
        }
        return null
    }

    override fun onValueChanged(key: String, value: ConfigValue, force: Boolean) {
        // Only remotely sourced values trigger reporting.
        if (value.source.value != EwConfigSDK.ValueSource.REMOTE.value) return
        val config = params[key] ?: return
        val bindProperty = config.bindProperty ?: return
        if (bindProperty == key) return
        // The cached value is tried first, then this platform's own lookup, which includes filter
        // matches.
        val bindValue = DataManager.findCachedValue(bindProperty)
            ?: findValue(bindProperty) ?: return
        val value = bindValue.string
        // Empty values are never reported. With bindOnlyFirst set, only a forced change reports.
        if (value.isNullOrEmpty() || !force && config.bindOnlyFirst) return

        val multiAbTest = StringBuilder()
        // Example: multi_abTest is {"grpA":"x","grpB":"v2"}, the bound property is grpA with value
        // "A1", and the user property grpB is "v2_1". This builds "A1,v2_1".
        abTestJson?.let { json ->
            if (json.has(bindProperty)) {
                multiAbTest.append(value)
                json.keys().forEach { key ->
                    if (key == bindProperty) return@forEach
                    val needValue = json.optString(key)
                    val userProperty = EwEventSDK.getUserProperty(key) ?: return@forEach
                    if (userProperty.startsWith(needValue)) {
                        multiAbTest.append(',')
                        multiAbTest.append(userProperty)
                    }
                }
            }
        }

        reportAbTest(bindProperty, value, config.appendAbTest, multiAbTest.toString())
    }

    /**
     * Null when no rule exists for the key.
     */
    override fun getBoolean(key: String): Boolean? = params[key]?.changeValue

    final override fun findValue(key: String): FallbackConfigValue?
            = findFilteredValue(key)?.let { StringConfigValue(EwConfigSDK.ValueSource.CONDITION, it) }
        ?: readRemoteValue(key)

    protected fun loadParams() {
        val paramsConfig = DataManager.findCachedValue("params_config")
            ?: findValue("params_config") ?: return
        val text = paramsConfig.string
        if (text.isNullOrEmpty()) return
        var jo: JSONObject
        try {
            jo = JSONObject(text)
        } catch (e: Exception) {
            return
        }
        abTestJson = jo.optJSONObject("multi_abTest")
        // Every key whose value is a JSON object becomes a rule, including "multi_abTest" itself.
        // Entries are overwritten but never cleared, so keys missing from a later load keep their
        // old rules.
        jo.keys().forEach { key ->
            val paramJson = jo.optJSONObject(key) ?: return@forEach
            params[key] = BindRule.parse(paramJson)
        }
    }
}
