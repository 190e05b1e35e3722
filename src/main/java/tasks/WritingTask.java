package tasks;

/**
 * A request listener that its monitor keeps until the request is done.
 */
public final class WritingTask {
}
