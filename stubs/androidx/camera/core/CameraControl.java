/*
 * Stand-in for androidx.camera.core.CameraControl (CameraX camera-core, which the registry
 * refuses). Only what the app's code calls.
 */
package androidx.camera.core;

/** Controls a camera: zoom, torch, focus and metering. */
public interface CameraControl {
    /** An operation was cancelled: the camera closed or a newer request replaced it. */
    final class OperationCanceledException extends Exception {
        public OperationCanceledException(String message) {
            super(message);
        }

        public OperationCanceledException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
