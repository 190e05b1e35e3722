/*
 * Stand-in for androidx.camera.video.internal.encoder.InvalidConfigException (CameraX
 * camera-video, which the registry refuses). Only what the app's code calls.
 */
package androidx.camera.video.internal.encoder;

/** An encoder configuration the codec does not accept. */
public class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }

    public InvalidConfigException(Throwable cause) {
        super(cause);
    }
}
