/*
 * Thin wrappers over one private preferences file, ew_policy. Each getter returns the given
 * default when the key is missing, and each put writes asynchronously through apply.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.SharedPreferences

/** The policy SDK's own preferences: policy state, auth mode, birthday, server time offset. */
internal object PolicyPrefs {
    /**
     * Goes through the application context, so every caller reaches the same file whatever context
     * it passes.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)

    fun getInt(context: Context, key: String, def: Int): Int = prefs(context).getInt(key, def)

    fun getLong(context: Context, key: String, def: Long): Long = prefs(context).getLong(key, def)

    fun getBoolean(context: Context, key: String, def: Boolean): Boolean = prefs(context).getBoolean(key, def)

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()
}
