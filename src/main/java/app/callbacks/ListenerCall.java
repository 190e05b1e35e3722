package app.callbacks;

import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.jackfelle.jfkit.utilities.Executor;

import app.rtc.core.PeerConfig;

/**
 * Hands a value of the RTC client to its listener, the call screen (kind 10: the configuration of
 * the peer connection, once the assistance has started; kind 13: the meeting stopped).
 */
public final class ListenerCall implements Executor.ExecutorBlock {
    public final int kind;
    public final Object value;

    public ListenerCall(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void a_5(Object listener) {
        switch (kind) {
            case 13:
                ((CallActivity) listener).onMeetingStopped();
                return;
            default:
                ((CallActivity) listener).onPeerConfig((PeerConfig) value);
        }
    }
}
