/*
 * Base for config managers: the constructor picks one ConfigPlatform by numeric id, and subclasses
 * supply loadValue, which every typed getter calls through resolveValue. The companion holds the
 * lookups both managers share. findOverride returns debugger or adb values, and findCachedValue
 * returns what any preferences-backed remote source has stored. saveValue does nothing unless a
 * subclass overrides it.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.config.platform.ConfigPlatform
import com.ixtafen.config.platform.EmptyConfigPlatform
import com.ixtafen.config.platform.FirebasePlatform
import com.ixtafen.config.platform.SdkXPlatform
import com.ixtafen.config.platform.UmengPlatform
import com.ixtafen.config.platform.YifanPlatform
import com.ixtafen.debugger.DebuggerDataManager
import app.config.ConfigValue
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import app.platform.LibraryAvailability
import app.platform.SystemPropertyReader

internal abstract class DataManager(platformType: Int) {

    private val platform: ConfigPlatform
    val platformId: Int

    init {
        // 1 Firebase, 2 Umeng, 3 Yifan, 4 SdkX; falls back to 6 when the library is missing
        val unavailable = when (platformType) {
            1 -> !LibraryAvailability.isFirebaseAvailable
            2 -> !LibraryAvailability.isUmengAvailable
            3 -> !LibraryAvailability.isYifanAvailable
            4 -> !LibraryAvailability.isSdkxAvailable
            else -> false
        }
        // A requested platform whose library is absent becomes id 6, and every id outside 1 to 4
        // gets EmptyConfigPlatform, so platformId reports the platform actually used.
        platformId = if (unavailable) 6 else platformType
        platform = when (platformId) {
            1 -> FirebasePlatform()
            2 -> UmengPlatform()
            3 -> YifanPlatform()
            4 -> SdkXPlatform()
            else -> EmptyConfigPlatform()
        }
    }

    protected fun getPlatform(): ConfigPlatform = platform

    open fun saveValue(key: String, jsonValue: String) = Unit

    abstract fun loadValue(key: String, defValue: String): ConfigValue

    fun getIntValue(key: String, defValue: Int) = resolveValue(key, defValue) { it.int }
    fun getLongValue(key: String, defValue: Long) = resolveValue(key, defValue) { it.long }
    fun getDoubleValue(key: String, defValue: Double) = resolveValue(key, defValue) { it.double }
    fun getFloatValue(key: String, defValue: Float) = resolveValue(key, defValue) { it.float }
    fun getStringValue(key: String, defValue: String) = resolveValue(key, defValue) { it.string }

    fun getBooleanValue(key: String, defValue: Boolean): Boolean {
        return resolveValue(key, defValue) { it.boolean }
    }

    fun getPlatformVersion(): Int {
        // Callers asking for the platform version get the selected platform's priority.
        return platform.priority
    }

    companion object {
        /**
         * Read once when the companion is initialised; nothing shown assigns it again, so later
         * changes to the property are not seen.
         */
        private var debugEnabled: Boolean =
            SystemPropertyReader.getBooleanProperty("debug.ewanalytics.config")

        @JvmStatic
        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }

        /** The value stored for key by a remote source's preferences store, if any. */
        fun findCachedValue(key: String): FallbackConfigValue? = EwConfigSDK.RemoteSource.values().firstNotNullOfOrNull {
            (it.getProxy() as? SharedPrefsDataManager)?.getCachedValue(key)
        }?.let { StringConfigValue(EwConfigSDK.ValueSource.LOCAL_SAVED, it) }

        // Debugger console value first, then an adb system property when debugging is on
        fun findOverride(key: String): FallbackConfigValue? {
            // A blank debugger entry is ignored so the adb property can still apply; the debugger
            // key is the config key prefixed with config_.
            if (Debugger.isEnabled()) {
                val debuggerValue = DebuggerDataManager.POOL.find("config_$key", true).getString()
                if (!debuggerValue.isNullOrBlank()) {
                    return StringConfigValue(EwConfigSDK.ValueSource.FORCE_DEBUG, debuggerValue)
                }
            }
            if (isDebugEnabled()) {
                val adbValue = SystemPropertyReader.getSystemProperty("debug.ewanalytics.config.$key")
                if (!adbValue.isNullOrBlank()) {
                    return StringConfigValue(EwConfigSDK.ValueSource.FORCE_ADB, adbValue)
                }
            }
            return null
        }
    }

    /**
     * Example: getIntValue("n", 5) calls loadValue("n", "5"). A STATIC result returns 5 unchanged;
     * otherwise it.int is returned, and if that read throws, 5 again.
     */
    private fun <T> resolveValue(
        key: String,
        defValue: T,
        read: (ConfigValue) -> T,
    ): T {
        val value = loadValue(key, defValue.toString())
        // A STATIC result holds the default only as text, so the typed default is returned instead
        // of being parsed back.
        if (value.source == EwConfigSDK.ValueSource.STATIC) {
            return defValue
        }
        return try {
            read(value)
        } catch (e: Exception) {
            defValue
        }
    }
}
