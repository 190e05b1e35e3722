/*
 * Stand-in for WebRTC's org.webrtc.SessionDescription (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls. Peer connections of one process reach each other
 * through LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import java.util.Locale;

/** An offer or answer: its type and SDP text. */
public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
