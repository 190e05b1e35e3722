package u3;

/**
 * Event that a dispatcher hands to each of its listeners in turn.
 */
public interface Notifier {
    void notifyListener(Object listener);
}
