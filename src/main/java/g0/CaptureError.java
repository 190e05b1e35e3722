package g0;

/**
 * A status that a camera reports: its code and, for an error, what went wrong.
 */
public final class CaptureError {
    public final int code;
    public final Throwable cause;

    public CaptureError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }
}
