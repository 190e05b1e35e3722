/*
 * Stand-in for WebRTC's org.webrtc.DefaultVideoDecoderFactory (the Android WebRTC SDK, which no
 * registry serves). Only the members the app calls. Peer connections of one process reach each
 * other through LoopbackNetwork: descriptions and candidates travel through the app's own
 * signalling.
 */
package org.webrtc;

/** Hardware decoders with software fallback. */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
