package runners;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.jackfelle.jfkit.data.Blocks;

import org.json.JSONObject;

import java.util.List;

import app.rtc.core.PeerConfig;

/**
 * One step of a peer connection client, run on its executor: kind 6 builds the peer connection
 * for the given video sinks and configuration, kind 7 sends a packet on the data channel.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final PeerConnectionClient client;
    public final Object first;
    public final Object second;

    public IndexedRunnable(int kind, PeerConnectionClient client, Object first, Object second) {
        this.kind = kind;
        this.client = client;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 6) {
            PeerConnectionClient.initializePeerConnection(client, (List) first, (PeerConfig) second);
        } else {
            PeerConnectionClient.sendDataChannelPacket(client, (Blocks.SimpleCompletion) first, (JSONObject) second);
        }
    }
}
