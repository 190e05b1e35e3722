package j1;

import android.view.Surface;

import java.util.concurrent.Executor;

import app.functions.MessageConsumer;
import app.surface.SurfaceResult;

/**
 * A camera's request for a surface to draw its preview on. The first surface provided is used;
 * the consumer hears, on its executor, that it was (result 0) or that one was already there
 * (result 1).
 */
public final class SurfaceRequest {
    private Surface surface;

    public void provideSurface(Surface surface, Executor executor, MessageConsumer consumer) {
        int resultCode;
        synchronized (this) {
            if (this.surface == null) {
                this.surface = surface;
                resultCode = 0;
            } else {
                resultCode = 1;
            }
        }
        SurfaceResult result = new SurfaceResult(surface, resultCode);
        executor.execute(() -> consumer.accept(result));
    }
}
