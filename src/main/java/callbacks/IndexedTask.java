package callbacks;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;

import org.webrtc.PeerConnectionFactory;

/**
 * A change of a peer connection client's setup, run on its executor: kind 16 builds the
 * connection factory with new options, kind 17 applies a new preferred capture format.
 */
public final class IndexedTask implements Runnable {
    public final PeerConnectionClient client;
    public final int kind;
    public final Object value;

    public IndexedTask(PeerConnectionClient client, int kind, Object value) {
        this.client = client;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 16) {
            PeerConnectionClient.createPeerConnectionFactory2(client, (PeerConnectionFactory.Options) value);
        } else {
            client.applyCaptureFormat((VideoCaptureFormat) value);
        }
    }
}
