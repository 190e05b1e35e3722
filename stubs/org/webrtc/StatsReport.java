/*
 * Stand-in for WebRTC's org.webrtc.StatsReport (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

/** A legacy stats report: an id, a type and name/value pairs. */
public class StatsReport {
    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return "[" + name + ": " + value + "]";
        }
    }

    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("id: ").append(id).append(", type: ").append(type).append(", timestamp: ").append(timestamp).append(", values: ");
        for (Value value : values) {
            text.append(value).append(", ");
        }
        return text.toString();
    }
}
