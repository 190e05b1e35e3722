package app.dualprocessing;

import app.processing.CameraFuture;
import app.processing.SurfaceProcessor;

/**
 * A surface processor that draws two camera streams, one over the other.
 */
public final class DualSurfaceProcessor extends SurfaceProcessor {
    public DualSurfaceProcessor(CameraFuture renderer) {
        super(renderer);
    }
}
