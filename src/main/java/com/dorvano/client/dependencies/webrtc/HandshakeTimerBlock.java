package com.dorvano.client.dependencies.webrtc;

import android.os.CountDownTimer;

import com.jackfelle.jfkit.utilities.Timers;

/**
 * The handshake did not end in time: the timer is stopped and the call fails with
 * "Handshaking timed out.".
 */
public final class HandshakeTimerBlock implements Timers.OnFinishBlock {
    public final HandshakeObserver observer;

    public HandshakeTimerBlock(HandshakeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void g(CountDownTimer timer) {
        observer.stopHandshakeTimer();
        observer.peer.onPeerConnectionError("Handshaking timed out.");
    }
}
