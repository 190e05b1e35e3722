package e0;

/**
 * A request for a surface to show a camera's preview on.
 */
public final class CaptureSetup {
}
