/*
 * Stand-in for androidx.camera.core.ImageCaptureException (CameraX camera-core, which the registry
 * refuses). Only what the app's code calls.
 */
package androidx.camera.core;

/** A still capture failed. */
public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
