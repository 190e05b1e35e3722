/*
 * Stand-in for androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat (CameraX
 * camera-camera2, which the registry refuses). Only what the app's code calls.
 */
package androidx.camera.camera2.internal.compat;

/** A camera could not be reached, with the reason code of the camera service. */
public class CameraAccessExceptionCompat extends Exception {
    private final int reason;

    public CameraAccessExceptionCompat(int reason, String message) {
        super(message);
        this.reason = reason;
    }

    public final int getReason() {
        return reason;
    }
}
