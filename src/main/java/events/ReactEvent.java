package events;

/**
 * An event sent from the React side, with the value it carries.
 */
public final class ReactEvent {
    public final Object value;

    public ReactEvent(Object value) {
        this.value = value;
    }
}
