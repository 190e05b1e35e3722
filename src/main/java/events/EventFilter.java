package events;

/**
 * Sees an input event first; true means it was handled and goes no further.
 */
public interface EventFilter {
    boolean handleEvent(int type, int x, int y, int flags, int time);
}
