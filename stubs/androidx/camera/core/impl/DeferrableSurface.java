/*
 * Stand-in for androidx.camera.core.impl.DeferrableSurface (CameraX camera-core, which the
 * registry refuses). Only what the app's code calls.
 */
package androidx.camera.core.impl;

/** A surface that is provided later and can be closed. */
public class DeferrableSurface {
    /** The surface was closed before it could be used. */
    public static final class SurfaceClosedException extends Exception {
        private final DeferrableSurface deferrableSurface;

        public SurfaceClosedException(String message, DeferrableSurface surface) {
            super(message);
            this.deferrableSurface = surface;
        }

        public DeferrableSurface getDeferrableSurface() {
            return deferrableSurface;
        }
    }
}
