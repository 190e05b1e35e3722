package transport;

/**
 * Turns an event into the payload that is sent.
 */
public interface PayloadTransformer {
    Object apply(Object obj);
}
