package state

import com.ixtafen.pool.StatePool

/** Foreground time of this process in milliseconds, counted between resume and pause. */
object SessionTimeValue : StateValue<String, Any?>() {
    private var total = 0L
    private var lastFlush = 0L

    /** Adds the foreground time since the later of the last flush and the last resume. */
    fun flush() {
        val now = System.currentTimeMillis()
        if (StatePool.getBoolean("foreground")) {
            // Starting from lastFlush keeps time already added from being counted twice.
            val from = maxOf(lastFlush, StatePool.getLong("resumeTime"))
            // Skips an unset resumeTime (0) and a clock that went backwards.
            if (from in 1 until now) total += now - from
        }
        lastFlush = now
    }

    override fun value(): Any? {
        flush()
        return total
    }
}
