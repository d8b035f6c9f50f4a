/*
 * Folds the session timer into a stored total: flush adds only the session time not yet counted,
 * and value flushes before reading.
 */
package state

import util.PreferenceUtils

/** Foreground time over all sessions in milliseconds, kept in the preferences. */
object UseTimeValue : StateValue<String, Any?>() {
    private var counted = 0L

    fun flush() {
        SessionTimeValue.flush()
        val session = SessionTimeValue.value() as Long
        val prefs = PreferenceUtils.getPreferences("ew_analytics") ?: return
        // For example, with counted 3000 and session 5000, 2000 is added to the stored total.
        val total = prefs.getLong("use_time", 0L) + (session - counted)
        counted = session
        prefs.edit().putLong("use_time", total).apply()
    }

    override fun value(): Any? {
        flush()
        return PreferenceUtils.getPreferences("ew_analytics")?.getLong("use_time", 0L)
    }
}
