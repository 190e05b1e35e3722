package g0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import j1.CaptureResultCallback;

/**
 * The result of one capture, set once; callbacks added before or after get it on their executor.
 */
public final class CaptureResultFuture {
    private final List<Object[]> callbacks = new ArrayList<>();
    private boolean done;
    private Object result;

    public void addCallback(Executor executor, CaptureResultCallback callback) {
        synchronized (this) {
            if (!done) {
                callbacks.add(new Object[] {executor, callback});
                return;
            }
        }
        executor.execute(() -> callback.onResult(result));
    }

    public void set(Object result) {
        List<Object[]> pending;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            this.result = result;
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Object[] entry : pending) {
            CaptureResultCallback callback = (CaptureResultCallback) entry[1];
            ((Executor) entry[0]).execute(() -> callback.onResult(result));
        }
    }
}
