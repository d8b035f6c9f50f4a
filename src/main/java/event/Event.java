package event;

/** A named event from one of the SDK modules, e.g. ("IxtafenUpdate", "destroy"). */
public final class Event {
    public final String source;
    public final String name;

    public Event(String source, String name) {
        this.source = source;
        this.name = name;
    }

    @Override
    public String toString() {
        // Log form is source:name, e.g. IxtafenUpdate:destroy, as EventBus prints it.
        return source + ":" + name;
    }
}
