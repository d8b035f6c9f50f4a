/*
 * Resolves config values for one remote source on top of a JSON map kept in the ew_analytics
 * preferences under the platform's dataKey. Construction maps the source to a platform id, loads
 * that JSON into an in-memory cache, migrating the legacy key when needed, and then initializes
 * the platform. loadValue weighs a live value (a debug override or the platform's value) against
 * the cached one, and may let the SDK callbacks rewrite it. It persists chosen values through
 * saveValue, which updates cache, json and preferences together.
 */
package com.ixtafen.config.core

import android.app.Application
import android.content.SharedPreferences
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import app.config.ConfigValue
import app.config.StringConfigValue
import app.listener.ConfigListener
import app.listeners.CallbackRegistry
import app.log.LogManager
import org.json.JSONObject
import app.platform.StateHolder
import util.PreferenceUtils
import java.util.HashSet

internal class SharedPrefsDataManager(
    application: Application,
    source: EwConfigSDK.RemoteSource,
    cfgListener: CallbackRegistry<ConfigListener>,
) : DataManager(
    when (source) {
        /**
         * The when has no else, so each RemoteSource must map to one id from 1 to 4.
         */
        EwConfigSDK.RemoteSource.FIREBASE -> 1
        EwConfigSDK.RemoteSource.UMENG -> 2
        EwConfigSDK.RemoteSource.YIFAN -> 3
        EwConfigSDK.RemoteSource.SDKX -> 4
    }
) {

    // Throws during construction if PreferenceUtils returns null.
    private val prefs: SharedPreferences = PreferenceUtils.getPreferences("ew_analytics")!!
    private val json: JSONObject
    // Maps each key to its stored string; a save writes here before json, so queued keys are later
    // read from this map.
    private val cache = HashMap<String, String>()
    private val pendingKeys = HashSet<String>()
    private var saving = false

    init {
        val rawData = prefs.getString(getPlatform().dataKey, "{}") ?: "{}"
        // Older installs kept everything under one shared key; migrate it once
        val effectiveData = if (StateHolder.counter < 42 && rawData.length == 2) {
            val legacyData = prefs.getString("config_data", "{}") ?: "{}"
            if (legacyData.length > 2) {
                prefs.edit().putString(getPlatform().dataKey, legacyData).apply()
            }
            legacyData
        } else {
            rawData
        }

        // Unparseable stored data starts an empty map instead of failing construction.
        json = try {
            JSONObject(effectiveData)
        } catch (e: Exception) {
            JSONObject()
        }
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            cache[key] = json.optString(key)
        }
        // The cache is filled before the platform is initialized, so getCachedValue already
        // answers during initialization.
        getPlatform().initialize(application, cfgListener)
    }

    fun getCachedValue(key: String): String? {
        return cache[key]
    }

    override fun saveValue(key: String, jsonValue: String) {
        cache[key] = jsonValue
        // Re-entrant calls are queued and flushed by the outer call
        if (saving) {
            pendingKeys.add(key)
            return
        }
        saving = true
        try {
            // Queued keys are copied into json from cache, so each takes its latest value. The set
            // is copied and cleared first, so keys added during the loop stay queued for a later
            // save.
            if (pendingKeys.isNotEmpty()) {
                HashSet(pendingKeys).also { pendingKeys.clear() }.forEach { pendingKey ->
                    cache[pendingKey]?.let { json.put(pendingKey, it) }
                }
            }
            json.put(key, jsonValue)
            // The whole json map is rewritten under dataKey, and apply writes asynchronously.
            // Exceptions are caught, and cache keeps the new value either way.
            prefs.edit().putString(getPlatform().dataKey, json.toString()).apply()
        } catch (e: Exception) {
        }
        saving = false
    }

    override fun loadValue(key: String, defValue: String): ConfigValue {
        val logger = LogManager.ifReady()
        logger?.info("开始获取参数[$key]")
        val localValue = getCachedValue(key)
        val localSavedValue = localValue?.let { StringConfigValue(EwConfigSDK.ValueSource.LOCAL_SAVED, it) }

        val liveValue = findOverride(key)
            ?: getPlatform().findValue(key)?.takeIf { it.string.isNotBlank() }

        val currentValue = when {
            // A live value whose source value is at least FORCE_ADB's is returned as is and not
            // saved, whatever is stored.
            liveValue != null && liveValue.source.value >= EwConfigSDK.ValueSource.FORCE_ADB.value -> liveValue
            localSavedValue == null -> {
                // With nothing saved, the fallback order is the live value, then
                // ConfigCache.values as LOCAL_CONFIG, then the default as STATIC.
                val baseValue = liveValue
                    ?: ConfigCache.values[key]?.let { StringConfigValue(EwConfigSDK.ValueSource.LOCAL_CONFIG, it) }
                    ?: StringConfigValue(EwConfigSDK.ValueSource.STATIC, defValue)
                val platform = getPlatform()
                // The SDK callbacks may rewrite the value unless getBoolean(key) is true and a
                // live value exists; a non-null detachFallback result replaces it.
                val resolvedValue = if (platform.getBoolean(key) != true || liveValue == null) {
                    baseValue.apply {
                        setFlagged(true)
                        setValueSource(EwConfigSDK.ValueSource.FORCE_APP)
                        EwConfigSDK.config?.onReceive(key, baseValue)
                        EwConfigSDK.manager?.onValue(key, baseValue)
                        setFlagged(false)
                    }.detachFallback() ?: baseValue
                } else {
                    baseValue
                }
                // Only saveAble, non-empty results are stored, so the next call finds them as
                // LOCAL_SAVED.
                if (resolvedValue.source.saveAble && resolvedValue.string.isNotEmpty()) {
                    saveValue(key, resolvedValue.string)
                }
                resolvedValue
            }

            liveValue == null -> localSavedValue

            // A live value below REMOTE, or one equal to the saved string, wins and is saved when
            // its source allows.
            liveValue.source.value < EwConfigSDK.ValueSource.REMOTE.value || localSavedValue.string == liveValue.string -> {
                if (liveValue.source.saveAble) {
                    saveValue(key, liveValue.string)
                }
                liveValue
            }

            else -> {
                val platform = getPlatform()
                // getBoolean has three outcomes, shown here with saved "a" and remote "b". false
                // returns the saved "a" after setSource(FORCE_REMOTE). true reports the change,
                // saves "b" and returns a new FORCE_REMOTE "b". null lets the callbacks decide.
                when (platform.getBoolean(key)) {
                    false -> localSavedValue.apply { setSource(EwConfigSDK.ValueSource.FORCE_REMOTE) }

                    true -> {
                        EwConfigSDK.config?.onChange(key, liveValue, localSavedValue)
                        EwConfigSDK.manager?.onValues(key, liveValue, localSavedValue)
                        if (liveValue.source.saveAble) {
                            saveValue(key, liveValue.string)
                        }
                        StringConfigValue(EwConfigSDK.ValueSource.FORCE_REMOTE, liveValue.string)
                    }

                    else -> {
                        val resolvedValue = liveValue.apply {
                            setFlagged(true)
                            setValueSource(EwConfigSDK.ValueSource.FORCE_APP)
                            EwConfigSDK.config?.onChange(key, liveValue, localSavedValue)
                            EwConfigSDK.manager?.onValues(key, liveValue, localSavedValue)
                            setFlagged(false)
                        }.detachFallback() ?: liveValue
                        // Saved only when the outcome differs from the stored string, so an
                        // unchanged value is not rewritten.
                        if (resolvedValue.string != localSavedValue.string && resolvedValue.source.saveAble) {
                            saveValue(key, resolvedValue.string)
                        }
                        resolvedValue
                    }
                }
            }
        }

        LogManager.ifReady()?.info(
            "$key=${currentValue.string}",
            when (currentValue.source) {
                EwConfigSDK.ValueSource.STATIC -> "来源:默认值"
                EwConfigSDK.ValueSource.STATIC_FOR_USE -> "来源:默认使用值"
                EwConfigSDK.ValueSource.LOCAL_CONFIG -> "来源:本地配置"
                EwConfigSDK.ValueSource.LOCAL_SAVED -> "来源:本地记录"
                EwConfigSDK.ValueSource.REMOTE -> "来源:服务器(${getPlatform().platformName})"
                EwConfigSDK.ValueSource.CONDITION -> "来源:服务器条件匹配(${getPlatform().platformName})"
                EwConfigSDK.ValueSource.FORCE_ADB -> "来源:adb命令设置"
                EwConfigSDK.ValueSource.FORCE_APP -> "来源:应用限制"
                EwConfigSDK.ValueSource.FORCE_REMOTE -> "来源:服务器限制(${getPlatform().platformName})"
                EwConfigSDK.ValueSource.FORCE_DEBUG -> "来源:控制台限制"
            },
        )
        // force is true only when nothing was saved for the key before this call.
        getPlatform().onValueChanged(key, currentValue, force = localSavedValue == null)
        Debugger.logValue(key, currentValue)
        return currentValue
    }
}
