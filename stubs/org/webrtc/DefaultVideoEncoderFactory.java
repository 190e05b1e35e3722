/*
 * Stand-in for WebRTC's org.webrtc.DefaultVideoEncoderFactory (the Android WebRTC SDK, which no
 * registry serves). Only the members the app calls. Peer connections of one process reach each
 * other through LoopbackNetwork: descriptions and candidates travel through the app's own
 * signalling.
 */
package org.webrtc;

/** Hardware encoders with software fallback. */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    final EglBase.Context eglContext;
    final boolean enableIntelVp8Encoder;
    final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.eglContext = eglContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }
}
