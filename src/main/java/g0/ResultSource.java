package g0;

/**
 * Something a finished request hands to its consumer.
 */
public interface ResultSource {
}
