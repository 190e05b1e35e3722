/*
 * Stand-in for androidx.camera.video.internal.audio.AudioSourceAccessException (CameraX
 * camera-video, which the registry refuses). Only what the app's code calls.
 */
package androidx.camera.video.internal.audio;

/** The audio source could not be used. */
public class AudioSourceAccessException extends Exception {
    public AudioSourceAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
