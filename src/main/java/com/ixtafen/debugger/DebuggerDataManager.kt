package com.ixtafen.debugger

import java.util.concurrent.ConcurrentHashMap

/** Values set from the debug console, by key (for example "config_<param>" overrides). */
object DebuggerDataManager {
    @JvmField
    val POOL = Pool()

    class Pool {
        private val items = ConcurrentHashMap<String, Item>()

        // With create false the new Item is returned but not stored, so its text stays null.
        fun find(key: String, create: Boolean): Item =
            items[key] ?: Item().also { if (create) items.putIfAbsent(key, it) }
    }

    class Item {
        /**
         * Console writes become visible to readers on other threads.
         */
        @Volatile
        var text: String? = null

        fun getString(): String? = text
    }
}
