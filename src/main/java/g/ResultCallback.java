package g;

/**
 * Receives the result of a launched request.
 */
public interface ResultCallback {
    void onResult(Object result);
}
