/*
 * Warns when an analytics event or user property reached no platform; count holds the platforms as
 * bits, so 0 means none.
 */
package g0

import android.util.Log
import k0.DebugLogger

/** Warns about events and user properties that reached no platform. */
object AnalyticsReporter {
    @JvmStatic
    fun reportEvent(event: String, params: Map<String, Any>?, count: Int) {
        if (count == 0) Log.w("EwEvent", "event $event $params sent to no platform")
    }

    @JvmStatic
    fun reportUserProperty(name: String, value: String, count: Int) {
        // Here count is 0, so the tag always reads "[]".
        if (count == 0) Log.w("EwEvent", "user property $name=$value sent to no platform ${DebugLogger.platformTag(count)}")
    }
}
