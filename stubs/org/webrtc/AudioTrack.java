/*
 * Stand-in for WebRTC's org.webrtc.AudioTrack (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

/** An audio track with a playout volume. */
public class AudioTrack extends MediaStreamTrack {
    final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        super(id, AUDIO_TRACK_KIND);
        this.source = source;
    }
}
