package com.ixtafen.config.debugger

import app.config.ConfigValue
import app.platform.LibraryAvailability
import java.util.concurrent.ConcurrentHashMap

/** What the config debug console shows: the values read and the platforms started. */
object Debugger {
    /** Turned on by the debug console. */
    @Volatile
    var enabled = false
    val values = ConcurrentHashMap<String, String>()
    /**
     * A concurrent set: each platform name appears once however often it starts.
     */
    val platforms: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Needs both the console switch and the debugger library.
     */
    @JvmStatic
    fun isEnabled(): Boolean = enabled && LibraryAvailability.isDebuggerAvailable

    @JvmStatic
    fun logValue(key: String, value: ConfigValue) {
        // The latest value per key wins; the concurrent map lets any thread log.
        values[key] = value.string
    }

    fun onUmengInit() {
        platforms.add("umeng")
    }

    fun onYifanInit() {
        platforms.add("yifan")
    }
}
