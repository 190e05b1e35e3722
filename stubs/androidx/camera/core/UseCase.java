/*
 * Stand-in for androidx.camera.core.UseCase (CameraX camera-core, which the registry refuses).
 * Only what the app's code calls.
 */
package androidx.camera.core;

/** A use of the camera (preview, analysis) that a camera provider binds to a lifecycle. */
public abstract class UseCase {
}
