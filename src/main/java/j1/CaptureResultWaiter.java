package j1;

/**
 * Waits for the results of the captures it asked for.
 */
public final class CaptureResultWaiter {
}
