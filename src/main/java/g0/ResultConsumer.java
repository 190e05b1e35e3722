package g0;

/**
 * Receives what a request produced.
 */
public interface ResultConsumer {
    void onSuccess(ResultSource source);
}
