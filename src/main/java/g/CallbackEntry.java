package g;

/**
 * The callback registered under a key, while its owner is alive (null afterwards).
 */
public final class CallbackEntry {
    public ResultCallback callback;

    public CallbackEntry(ResultCallback callback) {
        this.callback = callback;
    }
}
