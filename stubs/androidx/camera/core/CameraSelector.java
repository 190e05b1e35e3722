/*
 * Stand-in for androidx.camera.core.CameraSelector (CameraX camera-core, which the registry
 * refuses). Only what the app's code calls.
 */
package androidx.camera.core;

/** Picks the lens the use cases are bound to. */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(1);

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
