package app.surface;

import android.view.Surface;

/**
 * The outcome of handing a surface to a consumer: the surface, now free to be released.
 */
public final class SurfaceResult {
    public final Surface surface;
    public final int resultCode;

    public SurfaceResult(Surface surface, int resultCode) {
        this.surface = surface;
        this.resultCode = resultCode;
    }
}
