/*
 * Stand-in for WebRTC's org.webrtc.SoftwareVideoDecoderFactory (the Android WebRTC SDK, which no
 * registry serves). Only the members the app calls. Peer connections of one process reach each
 * other through LoopbackNetwork: descriptions and candidates travel through the app's own
 * signalling.
 */
package org.webrtc;

/** Software decoders only. */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
