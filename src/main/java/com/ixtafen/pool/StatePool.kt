/*
 * Acts as the app-wide string-keyed state cache, with special value types for a few keys and a
 * weakly held Application for values that need a context. bind must run before
 * application-dependent values can compute, and until then they yield null.
 */
package com.ixtafen.pool

import android.app.Application
import java.lang.ref.WeakReference
import util.PreferenceUtils
import state.ComputedStateValue
import state.SessionTimeValue
import state.StateValue
import state.UseTimeValue
import util.DateUtils

object StatePool : StateCache<String, Any?>() {
    private val intCache = StateCache<Int, Any?>()

    private val longCache = StateCache<Long, Any?>()

    private var appRef: WeakReference<Application>? = null

    @JvmStatic
    val application: Application? get() = appRef?.get()

    @JvmStatic
    fun bind(application: Application) {
        appRef = WeakReference(application)
    }

    override fun onCreateStateValue(key: String): StateValue<String, Any?> {
        return when(key) {
            "useDays" -> ComputedStateValue { _ ->
                application?.let { app ->
                    val now = DateUtils.currentDay(app)
                    // With first_date stored as day 100 and today at 104, useDays is 5. A 0 from
                    // getInt is treated as unset and gives null.
                    val firstAt = PreferenceUtils.getInt("first_date")
                    if (firstAt != 0) now - firstAt + 1 else null
                }
            }
            "useTime" -> UseTimeValue // 确保使用的是单例对象
            "sessionTime" -> SessionTimeValue // 确保使用的是单例对象
            else -> super.onCreateStateValue(key)
        }
    }

    @JvmStatic
    fun getBoolean(key: String, def: Boolean = false) = putValue(key, def).booleanValue ?: def

    @JvmStatic
    fun getLong(key: String, def: Long = 0L) = putValue(key, def).longValue ?: def
}
