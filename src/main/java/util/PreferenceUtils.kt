/*
 * Opens preference files through the application bound to the pool and reads or writes keys in a
 * default group; with no application bound, reads give their defaults and writes are dropped.
 */
package util

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.pool.StatePool

/** SharedPreferences of the SDK modules, opened through the application the pool is bound to. */
object PreferenceUtils {
    private const val DEFAULT_GROUP = "ew_analytics"

    @JvmStatic
    fun getPreferences(name: String): SharedPreferences? =
        StatePool.application?.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String, group: String = DEFAULT_GROUP): String =
        getPreferences(group)?.getString(key, null) ?: ""

    @JvmStatic
    fun putString(key: String, value: String, group: String = DEFAULT_GROUP) {
        getPreferences(group)?.edit()?.putString(key, value)?.apply()
    }

    /**
     * Returns 0 both for a missing key and for an unbound pool, so callers cannot tell the two
     * apart.
     */
    @JvmStatic
    fun getInt(key: String, group: String = DEFAULT_GROUP): Int = getPreferences(group)?.getInt(key, 0) ?: 0
}
