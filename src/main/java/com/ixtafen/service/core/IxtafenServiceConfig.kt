package com.ixtafen.service.core

import android.content.Context
import com.ixtafen.lib.config.IxtafenConfig
import com.ixtafen.service.core.info.ValueInfo
import sdk.EyewindSdk2

/**
 * Online parameters of the service modules (the update popup's "start_popup", ...), read from
 * the remote config. The last value read is kept in a cache, so that a launch before the remote
 * config has arrived still has one; skipOnceCache makes the next launch do without the cache.
 */
object IxtafenServiceConfig {
    private const val PREFS = "ixtafen_service_config"
    private const val SKIP_CACHE = "skip_cache_once"

    interface ParamCallback {
        fun onCallback(valueInfo: ValueInfo?)
    }

    /**
     * Stays true until init runs, so a getParam before init may answer from the cache.
     */
    private var useCache = true

    @JvmStatic
    fun init(context: Context) {
        EyewindSdk2.init(context)
        val prefs = prefs()
        // the skip asked for on the previous launch applies to this launch only
        useCache = !prefs.getBoolean(SKIP_CACHE, false)
        prefs.edit().remove(SKIP_CACHE).apply()
    }

    @JvmStatic
    fun getParam(key: String, callback: ParamCallback) {
        // A non-empty remote value replaces the cached one; an empty one never clears it.
        var value = IxtafenConfig.getString(key, null)
        if (!value.isNullOrEmpty()) {
            prefs().edit().putString(key, value).apply()
        } else if (useCache) {
            // With the cache skipped, a missing remote value is passed on as null or empty.
            value = prefs().getString(key, null)
        }
        // The callback runs once, synchronously on the caller's thread.
        callback.onCallback(ValueInfo(key, value))
    }

    @JvmStatic
    fun cleanCache() {
        // Also removes a pending skip flag, so the next launch uses the cache again.
        prefs().edit().clear().apply()
    }

    @JvmStatic
    fun skipOnceCache() {
        prefs().edit().putBoolean(SKIP_CACHE, true).apply()
    }

    private fun prefs() = EyewindSdk2.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
