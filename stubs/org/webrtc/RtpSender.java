/*
 * Stand-in for WebRTC's org.webrtc.RtpSender (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import java.util.List;

/** Sends one local track on a peer connection. */
public class RtpSender {
    private final String id;
    private MediaStreamTrack track;
    final List<String> streamIds;
    final long ssrc;
    volatile boolean disposed;

    RtpSender(String id, MediaStreamTrack track, List<String> streamIds, long ssrc) {
        this.id = id;
        this.track = track;
        this.streamIds = streamIds;
        this.ssrc = ssrc;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public void dispose() {
        disposed = true;
        track = null;
    }
}
