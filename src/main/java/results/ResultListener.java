package results;

/**
 * Receives the result that a launched screen or request returns.
 */
public interface ResultListener {
    void onResult(Object result);
}
