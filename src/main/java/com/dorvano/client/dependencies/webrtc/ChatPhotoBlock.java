package com.dorvano.client.dependencies.webrtc;

/**
 * Starts (kind 2) or stops (kind 1) the handshake timer of a peer connection, on the main thread
 * that the timer needs.
 */
public final class ChatPhotoBlock implements Runnable {
    public final HandshakeObserver observer;
    public final int kind;

    public ChatPhotoBlock(HandshakeObserver observer, int kind) {
        this.observer = observer;
        this.kind = kind;
    }

    @Override
    public void run() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (kind == 2) {
                observer.startHandshakeTimer(false);
            } else {
                observer.stopHandshakeTimer();
            }
        });
    }
}
