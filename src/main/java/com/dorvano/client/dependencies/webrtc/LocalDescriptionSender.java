/*
 * A Runnable that sends the client's session description to the remote side, through the events
 * object or else the CallActivity listener. The description sent is the one returned by
 * PeerConnectionClient.getRemoteDescription. Kind 0 also drains queued ICE candidates and ends the
 * pending operation with completePendingSetRemote, passing null on success or an exception on
 * failure. Every other kind only logs its failures. descriptionType is used only in log messages.
 */
package com.dorvano.client.dependencies.webrtc;

import org.webrtc.SessionDescription;

import app.dispatch.Logger2;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

public final class LocalDescriptionSender
implements Runnable {
    public final SessionDescription.Type descriptionType;
    // Type 0 also drains ICE candidates and completes the pending operation.
    public final int kind;
    public final PeerConnectionClient client;

    public LocalDescriptionSender(PeerConnectionClient peerConnectionClient, SessionDescription.Type type, int n) {
        this.kind = n;
        this.client = peerConnectionClient;
        this.descriptionType = type;
    }

    @Override
    public final void run() {
        // The default branch handles every kind except 0. Case 0 leaves the switch and runs the
        // code after it.
        switch (this.kind) {
            default: {
                PeerConnectionClient peerConnectionClient = this.client;
                // Nothing is sent while the client has an error set; the failure is only logged.
                if (!PeerConnectionClient.hasError(peerConnectionClient)) {
                    SessionDescription sessionDescription = PeerConnectionClient.getRemoteDescription(peerConnectionClient);
                    if (sessionDescription != null) {
                        String string = "Sending local session description. [type = '" + sessionDescription.type + "']";
                        Logger2.logInfo(peerConnectionClient, string);
                        PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(peerConnectionClient);
                        if (events != null) {
                            events.onLocalDescription(sessionDescription);
                            return;
                        }
                        ((CallActivity) PeerConnectionClient.getEventListener(peerConnectionClient)).sendLocalDescription(sessionDescription);
                        return;
                    }
                    String string = "Failed to send local session description: missing session description. [type = '" + this.descriptionType + "']";
                    Logger2.logError(peerConnectionClient, string);
                    return;
                }
                String string = "Failed to send local session description: error is set. [type = '" + this.descriptionType + "']";
                Logger2.logError(peerConnectionClient, string);
                return;
            }
            case 0:
        }
        PeerConnectionClient peerConnectionClient = this.client;
        // On error, the pending operation is still completed, with an IllegalStateException, so
        // anything waiting on it is released.
        if (PeerConnectionClient.hasError(peerConnectionClient)) {
            String string = "Failed to send local session description: error is set. [type = '" + this.descriptionType + "']";
            Logger2.logError(peerConnectionClient, string);
            IllegalStateException illegalStateException = new IllegalStateException("Error is set.");
            peerConnectionClient.completePendingSetRemote(illegalStateException);
            return;
        }
        SessionDescription sessionDescription = PeerConnectionClient.getRemoteDescription(peerConnectionClient);
        // A missing description also completes the pending operation, with a RuntimeException.
        if (sessionDescription == null) {
            String string = "Failed to send local session description: missing session description. [type = '" + this.descriptionType + "']";
            Logger2.logError(peerConnectionClient, string);
            RuntimeException exception = new RuntimeException("Missing session description.");
            peerConnectionClient.completePendingSetRemote(exception);
            return;
        }
        String string = "Sending local session description. [type = '" + sessionDescription.type + "']";
        Logger2.logInfo(peerConnectionClient, string);
        PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(peerConnectionClient);
        if (events != null) {
            events.onLocalDescription(sessionDescription);
        } else {
            ((CallActivity) PeerConnectionClient.getEventListener(peerConnectionClient)).sendLocalDescription(sessionDescription);
        }
        // Candidates are drained after the description has gone out. Completing with null comes
        // last and signals success.
        PeerConnectionClient.drainIceCandidates(peerConnectionClient);
        peerConnectionClient.completePendingSetRemote(null);
    }
}
