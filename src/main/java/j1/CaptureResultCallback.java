package j1;

import androidx.concurrent.futures.b_2;

import g0.CaptureResultFuture;

/**
 * Hands the result of a capture to the completer of the one waiting for it.
 */
public final class CaptureResultCallback {
    public final b_2 completer;
    public final CaptureResultFuture future;

    public CaptureResultCallback(b_2 completer, CaptureResultFuture future) {
        this.completer = completer;
        this.future = future;
    }

    public void onResult(Object result) {
        completer.b(result);
    }
}
