package app.dispatch;

/**
 * Receives a value once it is available.
 */
public interface DataCallback {
    void a_5(Object value);
}
