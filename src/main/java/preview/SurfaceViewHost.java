package preview;

import android.view.SurfaceView;

/**
 * A preview shown in a surface view, with the callback that answers surface requests.
 */
public final class SurfaceViewHost {
    public final Object surfaceView;
    public final SurfaceRequestCallback callback;

    public SurfaceViewHost(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.callback = new SurfaceRequestCallback(this);
    }
}
