package com.dorvano.client.dependencies.webrtc;

import org.webrtc.SessionDescription;

import rtc.SdpObserverBase;

/**
 * Observes the creation of the local answer: the answer is kept as the client's description to
 * send and is set as the local description (AnswerLocalSdpObserver then sends it).
 */
public final class AnswerObserverPlaceholder extends SdpObserverBase {
    final PeerConnectionClient peer;

    public AnswerObserverPlaceholder(PeerConnectionClient peer) {
        this.peer = peer;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sdp) {
        PeerConnectionClient.getExecutor().execute(() -> {
            PeerConnectionClient.setRemoteDescription(peer, sdp);
            if (PeerConnectionClient.getPeerConnection(peer) != null && !PeerConnectionClient.hasError(peer)) {
                PeerConnectionClient.getPeerConnection(peer).setLocalDescription(PeerConnectionClient.getStatsObserver(peer), sdp);
            }
        });
    }

    @Override
    public final void onCreateFailure(String error) {
        peer.onPeerConnectionError("createSDP error: " + error);
    }
}
