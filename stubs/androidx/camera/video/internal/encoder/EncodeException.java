/*
 * Stand-in for androidx.camera.video.internal.encoder.EncodeException (CameraX camera-video, which
 * the registry refuses). Only what the app's code calls.
 */
package androidx.camera.video.internal.encoder;

/** The encoder failed. */
public class EncodeException extends Exception {
    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
