package app.processing;

import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws the camera image into its output surfaces through one renderer.
 */
public class SurfaceProcessor {
    public final CameraFuture renderer;
    public final Map<SurfaceOutput, Surface> outputSurfaces = new LinkedHashMap<>();

    public SurfaceProcessor(CameraFuture renderer) {
        this.renderer = renderer;
    }

    public void addOutput(SurfaceOutput output) {
        outputSurfaces.put(output, output.getSurface());
        renderer.registerSurface(output.getSurface());
    }
}
