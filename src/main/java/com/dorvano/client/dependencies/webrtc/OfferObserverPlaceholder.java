package com.dorvano.client.dependencies.webrtc;

import org.webrtc.SessionDescription;

import rtc.SdpObserverBase;

/**
 * Observes the creation of the local offer: the offer is kept as the client's description to
 * send and is set as the local description (OfferLocalSdpObserver then sends it).
 */
public final class OfferObserverPlaceholder extends SdpObserverBase {
    final PeerConnectionClient peer;

    public OfferObserverPlaceholder(PeerConnectionClient peer) {
        this.peer = peer;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sdp) {
        PeerConnectionClient.getExecutor().execute(() -> {
            PeerConnectionClient.setRemoteDescription(peer, sdp);
            if (PeerConnectionClient.getPeerConnection(peer) != null && !PeerConnectionClient.hasError(peer)) {
                PeerConnectionClient.getPeerConnection(peer).setLocalDescription(PeerConnectionClient.getConnectionObserver(peer), sdp);
            }
        });
    }

    @Override
    public final void onCreateFailure(String error) {
        peer.onPeerConnectionError("createSDP error: " + error);
    }
}
