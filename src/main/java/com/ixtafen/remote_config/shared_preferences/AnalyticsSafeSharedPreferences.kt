/*
 * Wraps SharedPreferences so that reads return a default instead of throwing. readValue calls the
 * reader only when the key exists. It returns the default when the key is absent or the reader
 * throws, for example when getString hits a key stored as an int.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

class AnalyticsSafeSharedPreferences internal constructor(instance: SharedPreferences) {

    private var prefs: SharedPreferences = instance

    fun edit(): SharedPreferences.Editor {
        return prefs.edit()
    }

    fun getString(key: String, defValue: String): String {
        return readValue(key, defValue) { sharedPreferences, k, d ->
            sharedPreferences.getString(k, d) ?: d
        }
    }

    fun <T> readValue(key: String, defaultValue: T, call: (SharedPreferences, String, T) -> T): T {
        var result = defaultValue
        if (prefs.contains(key)) {
            try {
                result = call(prefs, key, result)
            } catch (e: Exception) {
            }
        }
        return result
    }

}
