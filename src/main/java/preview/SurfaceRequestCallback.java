package preview;

import android.util.Size;
import android.view.SurfaceView;

import surface.PreviewSurfaceRequest;

/**
 * Answers the surface request of a preview once the view has a surface of the size asked for.
 */
public final class SurfaceRequestCallback {
    public final SurfaceViewHost host;
    public PreviewSurfaceRequest request;
    public Object listener;
    public Size targetSize;
    public Size currentSize;
    public boolean surfaceProvided;
    public boolean detached;

    public SurfaceRequestCallback(SurfaceViewHost host) {
        this.host = host;
    }

    public void clear() {
        request = null;
        listener = null;
        targetSize = null;
    }

    /**
     * Completes the request when the surface of the view has the size asked for.
     */
    public boolean tryToComplete() {
        if (surfaceProvided || request == null || targetSize == null || !targetSize.equals(currentSize)) {
            return false;
        }
        surfaceProvided = true;
        request.completer.b(((SurfaceView) host.surfaceView).getHolder().getSurface());
        return true;
    }
}
