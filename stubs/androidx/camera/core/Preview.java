/*
 * Stand-in for androidx.camera.core.Preview (CameraX camera-core, which the registry refuses).
 * Only what the app's code calls.
 */
package androidx.camera.core;

/** Shows the camera's frames on the surface its provider gives. */
public final class Preview extends UseCase {

    /** Gives the surface the frames are drawn on. */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }
}
