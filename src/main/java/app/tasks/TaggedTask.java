package app.tasks;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * An event of a peer connection handled on its client's executor: kind 19 a data channel the peer
 * opened (kept and watched like one made here), kind 18 a change of the signalling state (passed
 * on to the call screen).
 */
public final class TaggedTask implements Runnable {
    public final PeerConnectionClient client;
    public final int kind;
    public final Object value;

    public TaggedTask(PeerConnectionClient client, int kind, Object value) {
        this.client = client;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 19) {
            DataChannel dataChannel = (DataChannel) value;
            client.registerDataChannelObserver(dataChannel);
            PeerConnectionClient.setDataChannel(client, dataChannel);
        } else if (PeerConnectionClient.getEvents(client) != null) {
            PeerConnectionClient.getEvents(client).onSignalingChange((PeerConnection.SignalingState) value);
        } else {
            PeerConnectionClient.getEventListener(client).onSignalingChange((PeerConnection.SignalingState) value);
        }
    }
}
