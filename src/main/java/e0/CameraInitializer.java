package e0;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Sets the camera stack up once, on its own executor.
 */
public final class CameraInitializer {
    public final Executor executor;
    public Context appContext;
    public long initializedAt;

    public CameraInitializer(Executor executor) {
        this.executor = executor;
    }
}
