/*
 * Stand-in for androidx.camera.core.ImageInfo (CameraX camera-core, which the registry refuses).
 * Only what the app's code calls.
 */
package androidx.camera.core;

/** What the camera tells about a frame. */
public interface ImageInfo {
    int getRotationDegrees();
}
