package app.processing;

import android.view.Surface;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The GL renderer of the camera pipeline and its encoder session: the output surfaces registered
 * with it, the encoder's current input surface, and the completer told when the encoder is free.
 */
public final class CameraFuture {
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public Thread glThread;
    public Surface currentSurface;
    public Object encoder;
    public Object releaseCompleter;
    private final Set<Surface> surfaces = new HashSet<>();
    private boolean released;

    public void registerSurface(Surface surface) {
        surfaces.add(surface);
    }

    /** Forgets the surface and, with release true, frees it. */
    public void unregisterSurface(Surface surface, boolean release) {
        if (surfaces.remove(surface) && release) {
            surface.release();
        }
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
        for (Surface surface : surfaces) {
            surface.release();
        }
        surfaces.clear();
    }
}
