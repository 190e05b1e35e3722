package results;

/**
 * Receives the result of a load.
 */
public interface ResultCallback {
    void onResult(Object result);
}
