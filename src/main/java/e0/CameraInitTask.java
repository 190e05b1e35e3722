package e0;

import android.content.Context;
import android.os.SystemClock;

import androidx.concurrent.futures.b_2;

import java.util.concurrent.Executor;

import support.Log2;

/**
 * Sets the camera stack up with the application context and completes the completer when done.
 * The device has no camera driver to wait for, so one attempt is enough.
 */
public final class CameraInitTask implements Runnable {
    public final CameraInitializer initializer;
    public final Context context;
    public final Executor executor;
    public final int attempt;
    public final b_2 completer;
    public final long startTime;

    public CameraInitTask(CameraInitializer initializer, Context context, Executor executor, int attempt,
            b_2 completer, long startTime) {
        this.initializer = initializer;
        this.context = context;
        this.executor = executor;
        this.attempt = attempt;
        this.completer = completer;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        try {
            initializer.appContext = context.getApplicationContext();
            initializer.initializedAt = SystemClock.elapsedRealtime();
            Log2.debug("CameraX", "Camera initialised in " + (initializer.initializedAt - startTime) + " ms.");
            completer.b(null);
        } catch (RuntimeException e) {
            completer.d(e);
        }
    }
}
