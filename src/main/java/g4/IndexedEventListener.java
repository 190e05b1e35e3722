package g4;

/**
 * Told of an event between a source and a target, with its flags.
 */
public interface IndexedEventListener {
    void onIndexedEvent(Object source, Object target, int flags);
}
