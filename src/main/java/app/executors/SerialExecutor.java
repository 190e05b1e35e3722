package app.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on the main thread's looper. The kind is kept for callers that
 * tell the shared executors apart.
 */
public final class SerialExecutor implements Executor {
    public final int kind;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SerialExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
