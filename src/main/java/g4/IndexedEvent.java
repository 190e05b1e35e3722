package g4;

/**
 * An event between a source and a target.
 */
public final class IndexedEvent {
    public final Object source;
    public final Object target;

    public IndexedEvent(Object source, Object target) {
        this.source = source;
        this.target = target;
    }
}
