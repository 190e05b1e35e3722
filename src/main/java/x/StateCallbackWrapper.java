package x;

/**
 * Wraps a camera device's state callback.
 */
public final class StateCallbackWrapper {
    public final Object callback;

    public StateCallbackWrapper(Object callback) {
        this.callback = callback;
    }
}
