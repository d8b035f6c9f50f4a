package com.ixtafen.event.debugger

import android.content.Context

/** The last events and user properties, kept for the debug console (newest last, at most 100). */
object DebuggerEvent {
    private const val MAX = 100
    val events = ArrayDeque<Pair<String, Map<String, Any>?>>()
    /**
     * Insertion order is kept; setting a name again replaces its value in place.
     */
    val userProperties = LinkedHashMap<String, String>()

    @JvmStatic
    @Synchronized
    fun recordEvent(context: Context, event: String, params: Map<String, Any>?) {
        // The oldest entry goes first at 100; e.g. the 101st event evicts the first.
        if (events.size == MAX) events.removeFirst()
        events.addLast(event to params)
    }

    @JvmStatic
    @Synchronized
    fun recordUserProperty(context: Context, name: String, value: String) {
        userProperties[name] = value
    }
}
