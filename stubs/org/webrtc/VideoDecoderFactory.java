/*
 * Stand-in for WebRTC's org.webrtc.VideoDecoderFactory (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls. Peer connections of one process reach each other
 * through LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

/** Makes video decoders; here it only names the codecs accepted. */
public interface VideoDecoderFactory {
}
