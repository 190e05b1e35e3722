/*
 * Stand-in for WebRTC's org.webrtc.DataChannel (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * A data channel. Once its connection is joined to the other side it is paired with the channel
 * there and opens; what one sends reaches the other's observer, in order, on the network thread.
 */
public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final PeerConnection connection;
    private final String label;
    private final int id;
    final Init init;
    final boolean negotiated;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    volatile DataChannel paired;
    private long bufferedAmount;

    DataChannel(PeerConnection connection, String label, int id, Init init, boolean negotiated) {
        this.connection = connection;
        this.label = label;
        this.id = id;
        this.init = init;
        this.negotiated = negotiated;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        DataChannel target = paired;
        if (state != State.OPEN || target == null) {
            return false;
        }
        ByteBuffer source = buffer.data.duplicate();
        byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        boolean binary = buffer.binary;
        synchronized (this) {
            bufferedAmount += bytes.length;
        }
        connection.dataBytesSent += bytes.length;
        LoopbackNetwork.signalingThread.execute(() -> {
            long previous;
            synchronized (this) {
                previous = bufferedAmount;
                bufferedAmount -= bytes.length;
            }
            Observer own = observer;
            if (own != null) {
                own.onBufferedAmountChange(previous);
            }
            target.receive(new Buffer(ByteBuffer.wrap(bytes), binary));
        });
        return true;
    }

    private void receive(Buffer buffer) {
        if (state != State.OPEN) {
            return;
        }
        connection.dataBytesReceived += buffer.data.remaining();
        Observer own = observer;
        if (own != null) {
            own.onMessage(buffer);
        }
    }

    void open() {
        setState(State.OPEN);
    }

    public void close() {
        if (state == State.CLOSED) {
            return;
        }
        DataChannel other = paired;
        paired = null;
        setState(State.CLOSING);
        setState(State.CLOSED);
        if (other != null) {
            other.paired = null;
            LoopbackNetwork.signalingThread.execute(() -> {
                other.setState(State.CLOSING);
                other.setState(State.CLOSED);
            });
        }
    }

    private void setState(State next) {
        if (state != next && state != State.CLOSED) {
            state = next;
            Observer own = observer;
            if (own != null) {
                own.onStateChange();
            }
        }
    }

    public void dispose() {
        close();
        observer = null;
    }
}
