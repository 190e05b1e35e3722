package app.processing;

import android.view.Surface;

/**
 * An output surface handed to a surface processor; closing it tells its owner it can go.
 */
public final class SurfaceOutput {
    private final Surface surface;
    private boolean closed;

    public SurfaceOutput(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
