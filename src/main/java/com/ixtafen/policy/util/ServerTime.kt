package com.ixtafen.policy.util

import android.content.Context

/** Server time: local time plus the offset learned from the last server Date header. */
internal object ServerTime {
    @Volatile
    private var offset = 0L

    fun localTimeMillis(): Long = System.currentTimeMillis()

    fun now(): Long = localTimeMillis() + offset

    /** Takes the offset saved by an earlier run until the server answers again. */
    fun start(context: Context) {
        // 0 on the first run, so now() is local time until a server time is saved.
        offset = PolicyPrefs.getLong(context, "server_time_offset", 0L)
    }

    fun saveServerTime(context: Context, serverTime: Long) {
        // Positive when the server is ahead: server 10000 and local 9000 give 1000.
        offset = serverTime - localTimeMillis()
        PolicyPrefs.putLong(context, "server_time_offset", offset)
    }
}
