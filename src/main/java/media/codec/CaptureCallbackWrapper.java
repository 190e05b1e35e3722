package media.codec;

/**
 * Wraps a capture session's capture callback.
 */
public final class CaptureCallbackWrapper {
    public final Object callback;

    public CaptureCallbackWrapper(Object callback) {
        this.callback = callback;
    }
}
