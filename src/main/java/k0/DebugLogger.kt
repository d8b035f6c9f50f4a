package k0

import android.util.Log
import app.platform.SystemPropertyReader

/** Event log lines for debugging; on when the system property debug.ewanalytics.event is true. */
class DebugLogger private constructor() {
    fun log(vararg parts: Any?) {
        Log.d("EwEvent", parts.joinToString(" "))
    }

    /**
     * platformTag bits are 1 firebase, 2 umeng, 4 yifan: 5 gives [firebase,yifan], 0 gives [].
     */
    companion object {
        /**
         * The property is read once, on first use; changing it later needs a new process.
         */
        private val logger: DebugLogger? by lazy {
            if (SystemPropertyReader.getBooleanProperty("debug.ewanalytics.event")) DebugLogger() else null
        }

        /**
         * Null when logging is off, so callers must check before log.
         */
        @JvmStatic
        fun getInstance(): DebugLogger? = logger

        /** The platforms an event went to, from the sum of their bits: "[firebase,yifan]". */
        @JvmStatic
        fun platformTag(count: Int): String = listOfNotNull(
            "firebase".takeIf { count and 1 != 0 },
            "umeng".takeIf { count and 2 != 0 },
            "yifan".takeIf { count and 4 != 0 },
        ).joinToString(",", "[", "]")
    }
}
