package rs.core.event;

/** A plain event, dispatched by a {@link Signal}. */
public class Event {
    /**
     * Task events use "start" and "finish".
     */
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
