package imaging;

/**
 * Told of the current state.
 */
public interface StateObserver {
    void onState(Object state);
}
