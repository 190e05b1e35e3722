/*
 * Timer tick callback for a handshake wait. When active, each tick logs against the owner's peer,
 * then either consumes a pending skip or signals the lost connection to that peer's listeners.
 */
package com.dorvano.client.dependencies.webrtc;

import com.jackfelle.jfkit.utilities.Timers;

import app.dispatch.Logger2;

public final class HandshakeTickBlock
implements Timers.OnTickBlock {
    public final boolean active;
    public final HandshakeObserver owner;
    /**
     * A one-element box shared with whoever created this block. Setting slot 0 to true makes the
     * next active tick stop after logging; that tick resets the slot, so each set skips exactly
     * one tick.
     */
    public final boolean[] skipNext;

    public HandshakeTickBlock(HandshakeObserver owner, boolean active, boolean[] skipNext) {
        this.owner = owner;
        this.active = active;
        this.skipNext = skipNext;
    }

    @Override
    public final void b() {
        // An inactive block ignores every tick, without even logging.
        if (!this.active) return;
        HandshakeObserver handshakeObserver = this.owner;
        Logger2.info(handshakeObserver.peer, "Handshaking timer ticked!");
        boolean[] skipFlags = this.skipNext;
        if (skipFlags[0]) {
            skipFlags[0] = false;
            return;
        }
        // Any other active tick reports the remote expert as disconnected (to the screen's
        // PeerConnectionEvents when it has them, as the observer reports a disconnection).
        PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(handshakeObserver.peer);
        if (events != null) {
            events.onIceDisconnected();
            return;
        }
        PeerConnectionClient.getEventListener(handshakeObserver.peer).remoteExpertLostConnection();
    }
}
