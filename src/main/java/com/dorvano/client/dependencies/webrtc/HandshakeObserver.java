/*
 * Implements the WebRTC peer connection observer for one PeerConnectionClient and runs a handshake
 * timer for it. Each callback logs the event and either forwards it to the client's executor or
 * calls the client directly. handleConnectionState maps the CONNECTED, DISCONNECTED and FAILED
 * connection states to client events. When the client has no events object, it falls back to the
 * event listener or to posted tasks. startHandshakeTimer and stopHandshakeTimer keep at most one
 * timer in handshakeTimer, and setPerforming reports the start and stop as a performing flag.
 * firstHandshake and isPerforming are shared state, read and changed under this object's lock.
 */
package com.dorvano.client.dependencies.webrtc;

import android.os.CountDownTimer;

import com.jackfelle.jfkit.utilities.Timers;

import java.util.Locale;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import app.dispatch.Logger2;
import media.codec.TaskRunnable;
import app.tasks.TaggedTask;
import utils.BackgroundExecutor;
import com.dorvano.client.dependencies.webrtc.activities.ActivityActionRunnable2;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;

public final class HandshakeObserver implements PeerConnection.Observer {
    /**
     * Null whenever no timer is running; retryHandshake and stopHandshakeTimer both rely on this.
     */
    private CountDownTimer handshakeTimer;
    // Cleared once the first connection has been established.
    private boolean firstHandshake;
    final PeerConnectionClient peer;
    /**
     * Last value passed to setPerforming, so that only real changes are reported.
     */
    private boolean isPerforming;

    public HandshakeObserver(PeerConnectionClient peer) {
        this.peer = peer;
        this.firstHandshake = true;
    }

    public final synchronized void setPerforming(boolean bl) {
        // A repeated value returns early, so listeners and the fallback task see only transitions.
        if (this.isPerforming == bl) {
            return;
        }
        this.isPerforming = bl;
        PeerConnectionClient peerConnectionClient = this.peer;
        String charSequence = "Performing handshaking changed. [isPerforming = '" + bl + "']";
        Logger2.logInfo(peerConnectionClient, charSequence);
        PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(peerConnectionClient);
        // The events object takes priority; a FlagTask with code 4 is posted only when there are
        // no events.
        if (events != null) {
            events.onPerformingHandshakeChanged(bl);
            return;
        }
        BackgroundExecutor.post(new FlagTask(peerConnectionClient, bl, 4));
    }

    public static void retryHandshake(HandshakeObserver observer) {
        // A running timer is left alone, so repeated retries do not restart the countdown.
        if (observer.handshakeTimer != null) return;
        observer.startHandshakeTimer(false);
    }

    public static void handleConnectionState(HandshakeObserver observer, PeerConnection.PeerConnectionState peerConnectionState, PeerConnectionClient peerConnectionClient) {
        // Any state other than CONNECTED, DISCONNECTED or FAILED falls through every check and is
        // ignored.
        if (peerConnectionState == PeerConnection.PeerConnectionState.CONNECTED) {
            BackgroundExecutor.runOnMain(new HandshakeTask(observer, 1));
            PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(peerConnectionClient);
            if (events != null) {
                events.onIceConnected();
            } else {
                PeerConnectionClient.getEventListener(peerConnectionClient).onPeerConnected();
            }
            // The lock makes the first-handshake report happen once, even if two CONNECTED
            // notifications race.
            synchronized (observer) {
                boolean bl = observer.firstHandshake;
                if (bl) {
                    observer.firstHandshake = false;
                    PeerConnectionClient peer = observer.peer;
                    Logger2.logInfo(peer, "Performing first handshaking changed. [isPerforming = 'false']");
                    if (events != null) {
                        events.onPerformingFirstHandshakeChanged(false);
                    } else {
                        BackgroundExecutor.post(new DispatchTask(peer, 11));
                    }
                }
            }
            return;
        }
        if (peerConnectionState == PeerConnection.PeerConnectionState.DISCONNECTED) {
            PeerConnectionClient.PeerConnectionEvents events = PeerConnectionClient.getEvents(peerConnectionClient);
            if (events != null) {
                events.onIceDisconnected();
                return;
            }
            // This fallback casts the listener, so it must be a CallActivity or the cast throws
            // ClassCastException.
            CallActivity callActivity = (CallActivity) PeerConnectionClient.getEventListener(peerConnectionClient);
            callActivity.runOnUiThread(new ActivityActionRunnable2(callActivity, 3));
            return;
        }
        if (peerConnectionState != PeerConnection.PeerConnectionState.FAILED) return;
        // With capture enabled, a failure runs HandshakeTask code 3 and reports no error; without
        // capture, it runs code 1 and raises "ICE connection failed.".
        boolean bl = peerConnectionClient.captureEnabled;
        if (bl) {
            BackgroundExecutor.runOnMain(new HandshakeTask(observer, 3));
            return;
        }
        BackgroundExecutor.runOnMain(new HandshakeTask(observer, 1));
        peerConnectionClient.onPeerConnectionError("ICE connection failed.");
    }

    public final void startHandshakeTimer(boolean bl) {
        // Cancels any previous timer first, so only one countdown exists at a time.
        this.stopHandshakeTimer();
        boolean bl2 = this.peer.captureEnabled;
        // The flag is held in a one-element array, so HandshakeTickBlock shares one mutable cell
        // instead of a copied boolean.
        boolean[] retryFlags = {bl};
        // The first argument is 60000 when capture is enabled and 30000 otherwise, with 20000 as
        // the second; the finish and tick blocks both hold this observer.
        CountDownTimer timer = this.handshakeTimer = Timers.a(bl2 ? 60000 : 30000, 20000L, new HandshakeTimerBlock(this), new HandshakeTickBlock(this, bl2, retryFlags));
        Logger2.logDebug(this.peer, "Handshaking timer started!");
        timer.start();
        // Performing is set to true only after the timer has started.
        this.setPerforming(true);
    }

    public final void stopHandshakeTimer() {
        CountDownTimer timer = this.handshakeTimer;
        if (timer == null) return;
        timer.cancel();
        this.handshakeTimer = null;
        Logger2.logDebug(this.peer, "Handshaking timer stopped!");
        // Runs only if a timer existed, so stopping twice reports false once.
        this.setPerforming(false);
    }

    @Override
    public final void onAddStream(MediaStream mediaStream) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "Remote stream added. [streamID = '" + mediaStream.getId() + "']";
        Logger2.logInfo(peerConnectionClient, string2);
        PeerConnectionClient.onRemoteStreamAdded(peerConnectionClient, mediaStream);
    }

    @Override
    public final void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "Peer connection state changed. [state = '" + peerConnectionState + "']";
        Logger2.logInfo(peerConnectionClient, string2);
        // Logging happens on the callback thread; the state handling runs later on the client
        // executor.
        PeerConnectionClient.getExecutor().execute(new TaskRunnable(8, this, peerConnectionState, peerConnectionClient));
    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "Data channel available. [channelID = '" + dataChannel.id() + "']";
        Logger2.logInfo(peerConnectionClient, string2);
        PeerConnectionClient.getExecutor().execute(new TaggedTask(peerConnectionClient, 19, dataChannel));
    }

    @Override
    public final void onIceCandidate(IceCandidate iceCandidate) {
        PeerConnectionClient peerConnectionClient = this.peer;
        Locale locale = Locale.US;
        String string2 = "ICE candidate generated. [candidate = '%s']";
        // Locale.US keeps the log text the same on every device locale.
        String charSequence = String.format(locale, string2, iceCandidate);
        Logger2.logDebug(peerConnectionClient, charSequence);
        PeerConnectionClient.getExecutor().execute(new IceCandidateTask(peerConnectionClient, iceCandidate, 1));
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] iceCandidateArray) {
        PeerConnectionClient peerConnectionClient = this.peer;
        int n = iceCandidateArray.length;
        int n2 = 0;
        while (n2 < n) {
            Object[] arrobject = {iceCandidateArray[n2]};
            Locale locale = Locale.US;
            String charSequence = String.format(locale, "ICE candidate removed. [candidate = '%s']", arrobject);
            Logger2.logDebug(peerConnectionClient, charSequence);
            ++n2;
        }
        // Each candidate is logged one by one, but the whole array is handed to a single
        // DispatchTask.
        PeerConnectionClient.getExecutor().execute(new DispatchTask(peerConnectionClient, iceCandidateArray));
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "ICE connection state changed. [state = '" + iceConnectionState + "']";
        // ICE connection, receiving and gathering changes are only logged; connection handling is
        // driven by onConnectionChange.
        Logger2.logInfo(peerConnectionClient, string2);
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean bl) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "ICE connection receiving state changed. [isReceiving = '" + bl + "']";
        Logger2.logInfo(peerConnectionClient, string2);
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "ICE gathering state changed. [state = '" + iceGatheringState + "']";
        Logger2.logInfo(peerConnectionClient, string2);
    }

    @Override
    public final void onRemoveStream(MediaStream mediaStream) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "Remote stream removed. [streamID = '" + mediaStream.getId() + "']";
        Logger2.logInfo(peerConnectionClient, string2);
        PeerConnectionClient.onRemoteStreamRemoved(peerConnectionClient, mediaStream);
    }

    @Override
    public final void onRenegotiationNeeded() {
        // Renegotiation is queued as HandshakeTask code 0 on the client executor, not run on the
        // callback thread.
        PeerConnectionClient.getExecutor().execute(new HandshakeTask(this, 0));
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
        PeerConnectionClient peerConnectionClient = this.peer;
        String string2 = "Signaling state changed. [state = '" + signalingState + "']";
        Logger2.logInfo(peerConnectionClient, string2);
        PeerConnectionClient.getExecutor().execute(new TaggedTask(peerConnectionClient, 18, signalingState));
    }
}
