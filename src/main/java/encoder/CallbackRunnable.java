package encoder;

/**
 * Tells an encoder callback, on its executor, that encoding stopped.
 */
public final class CallbackRunnable implements Runnable {
    public final EncoderCallback callback;
    public final int kind;

    public CallbackRunnable(EncoderCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 1 tells the callback that encoding stopped.
        callback.onEncodeStop();
    }
}
