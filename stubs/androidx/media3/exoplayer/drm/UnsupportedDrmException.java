/*
 * Stand-in for androidx.media3.exoplayer.drm.UnsupportedDrmException (Media3 ExoPlayer, which the
 * registry refuses). Only what the app's code calls.
 */
package androidx.media3.exoplayer.drm;

/** The DRM scheme is unsupported (reason 1) or its setup failed (reason 2). */
public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
        this.reason = reason;
    }
}
