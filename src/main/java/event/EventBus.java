package event;

import com.ixtafen.lib.log.IxtafenLog;

/** Where the SDK modules announce their events; nothing in the program subscribes, so a posted event is logged. */
public final class EventBus {
    private EventBus() {
    }

    public static void post(Event event) {
        // Posting only logs; nothing else ever sees the event.
        IxtafenLog.logLibInfo("EventBus", "post " + event);
    }
}
