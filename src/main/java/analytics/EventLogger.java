package analytics;

import androidx.annotation.NonNull;

import com.ixtafen.lib.event.EventTracker;

/**
 * Logs an event with its parameters through EventTracker.
 */
public final class EventLogger {
    /**
     * Hands EventTracker the params' own map, the same object toMap returns.
     */
    public static void logEvent(@NonNull String eventName, @NonNull EventParams params) {
        EventTracker.logEvent(eventName, params.toMap());
    }
}
