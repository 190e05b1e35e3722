package com.dorvano.client.dependencies.webrtc;

import app.dispatch.Logger2;

/**
 * A step of the handshake: kind 1 stops its timer (the connection is up, or failed for good),
 * kind 3 tries the handshake again, kind 0 answers a renegotiation request: the offering side
 * makes a new offer.
 */
public final class HandshakeTask implements Runnable {
    public final HandshakeObserver observer;
    public final int kind;

    public HandshakeTask(HandshakeObserver observer, int kind) {
        this.observer = observer;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                observer.stopHandshakeTimer();
                break;
            case 3:
                HandshakeObserver.retryHandshake(observer);
                break;
            default:
                Logger2.info(observer.peer, "Renegotiation needed.");
                if (observer.peer.isOfferer()) {
                    PeerConnectionClient.createOffer(observer.peer);
                }
                break;
        }
    }
}
