/*
 * Stand-in for WebRTC's org.webrtc.RefCounted (the Android WebRTC SDK, which no registry serves).
 * Only the members the app calls. Peer connections of one process reach each other through
 * LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

/** An object released when its last holder lets it go. */
public interface RefCounted {
    void retain();

    void release();
}
