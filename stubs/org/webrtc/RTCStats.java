/*
 * Stand-in for WebRTC's org.webrtc.RTCStats (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import java.util.Map;

/** One standard stats object: its type, id and members. */
public class RTCStats {
    private final long timestampUs;
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    public RTCStats(long timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = members;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", type: " + type + ", id: " + id + ", " + members + " }";
    }
}
