/*
 * Stand-in for WebRTC's org.webrtc.IceCandidate (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import java.util.Objects;

/** A transport candidate: media id, m-line index and its SDP line. */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;
    public final String serverUrl;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this(sdpMid, sdpMLineIndex, sdp, "");
    }

    IceCandidate(String sdpMid, int sdpMLineIndex, String sdp, String serverUrl) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
        this.serverUrl = serverUrl;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp + ":" + serverUrl;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof IceCandidate)) {
            return false;
        }
        IceCandidate that = (IceCandidate) object;
        return Objects.equals(sdpMid, that.sdpMid) && sdpMLineIndex == that.sdpMLineIndex && Objects.equals(sdp, that.sdp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sdpMid, sdpMLineIndex, sdp);
    }
}
