/*
 * Part of the stand-in for the Android WebRTC SDK (org.webrtc), which no registry serves.
 * Not a WebRTC class: the in-process "network" that lets peer connections of one process find
 * each other. A peer connection names itself in its descriptions (ice-ufrag) and candidates
 * (ufrag); once one side has applied both descriptions and a candidate of the other, the two are
 * joined and media and data channel messages flow between them.
 */
package org.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

final class LoopbackNetwork {
    private static final Map<String, PeerConnection> peers = new ConcurrentHashMap<>();
    private static final AtomicLong counter = new AtomicLong(1);

    /** Observer callbacks run here, one after the other, as on WebRTC's signaling thread. */
    static final ExecutorService signalingThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    private LoopbackNetwork() {
    }

    static long nextId() {
        return counter.getAndIncrement();
    }

    static String register(PeerConnection connection) {
        String token = String.format("lb%08x", nextId() * 2654435761L & 0xffffffffL);
        peers.put(token, connection);
        return token;
    }

    static PeerConnection find(String token) {
        return token == null ? null : peers.get(token);
    }

    static void unregister(String token) {
        peers.remove(token);
    }

    /** One local video track carried to one connected peer's remote track. */
    static final class Route {
        final PeerConnection from;
        final PeerConnection to;
        final VideoTrack remoteTrack;
        final long ssrc;
        long bytes;
        long frames;
        int width;
        int height;
        long transitNs;

        Route(PeerConnection from, PeerConnection to, VideoTrack remoteTrack, long ssrc) {
            this.from = from;
            this.to = to;
            this.remoteTrack = remoteTrack;
            this.ssrc = ssrc;
        }

        void send(VideoFrame frame) {
            if (from.isClosed() || to.isClosed()) {
                return;
            }
            long start = System.nanoTime();
            VideoFrame.Buffer buffer = frame.getBuffer();
            synchronized (this) {
                bytes += (long) buffer.getWidth() * buffer.getHeight() * 3 / 2;
                frames++;
                width = frame.getRotatedWidth();
                height = frame.getRotatedHeight();
            }
            remoteTrack.deliver(frame);
            synchronized (this) {
                transitNs = System.nanoTime() - start;
            }
        }
    }
}
