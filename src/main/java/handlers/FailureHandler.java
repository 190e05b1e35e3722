package handlers;

/**
 * Hears a failure.
 */
public interface FailureHandler {
    void onError(Exception exc);
}
