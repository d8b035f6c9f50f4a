package analytics

import com.ixtafen.lib.event.EventTracker

/**
 * The game's own events, sent through the SDK's EventTracker. One logger for the screens that
 * import it as analytics.StatsLogger, analytics.GameLogger, stats.StatsLogger or k1.StatsLogger.
 */
object StatsLogger {
    /**
     * Always returns this one object.
     */
    val instance: StatsLogger get() = this

    fun logEvent(name: String) = log(name)

    fun logEventWithParam(name: String, value: String) = log(name, "value" to value)

    fun logShow(name: String) = log("popup_show", "name" to name)

    fun logUnlock(kind: String, name: String) = log("unlock", "kind" to kind, "name" to name)

    /** A level started: mode "level" for the game, "pk" for a PK round, "guide" for the tutorial. */
    fun recordStart(isFirst: Boolean, mode: String) = log("level_start", "first" to isFirst, "mode" to mode)

    /**
     * Sent as level_start with mode "level".
     */
    fun logLevelStart(isFirst: Boolean) = recordStart(isFirst, "level")

    /**
     * Sent as level_start with mode "pk".
     */
    fun logStart(isFirst: Boolean) = recordStart(isFirst, "pk")

    /** A level ended; type says how: "normal", "skip", "tools" or the tutorial's "guide". */
    fun recordEnd(isFirst: Boolean, isFirstComplete: Boolean, seconds: Int, type: String) =
        log("level_complete", "first" to isFirst, "first_complete" to isFirstComplete, "time" to seconds, "type" to type)

    /**
     * Same event and parameters as recordEnd.
     */
    fun logLevelComplete(isFirst: Boolean, isFirstComplete: Boolean, seconds: Int, type: String) =
        recordEnd(isFirst, isFirstComplete, seconds, type)

    /**
     * Same parameters as recordEnd, but sent under the pk_complete event.
     */
    fun logGame(isFirst: Boolean, isFirstComplete: Boolean, seconds: Int, type: String) =
        log("pk_complete", "first" to isFirst, "first_complete" to isFirstComplete, "time" to seconds, "type" to type)

    fun logQuit(seconds: Int) = log("level_quit", "time" to seconds)

    fun logReplay(seconds: Int) = log("level_replay", "time" to seconds)

    fun logNetworkError(seconds: Int) = log("pk_network_error", "time" to seconds)

    /**
     * With no params the tracker gets null, not an empty map. If a key is repeated, the last pair
     * wins.
     */
    private fun log(name: String, vararg params: Pair<String, Any>) {
        EventTracker.logEvent(name, if (params.isEmpty()) null else mapOf(*params))
    }
}
