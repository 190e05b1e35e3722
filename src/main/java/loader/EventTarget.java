package loader;

/**
 * Where a load event happened: the window index and the period id.
 */
public final class EventTarget {
    public final int index;
    public final Object id;

    public EventTarget(int index, Object id) {
        this.index = index;
        this.id = id;
    }
}
