/*
 * Stand-in for WebRTC's org.webrtc.RendererCommon (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls. Peer connections of one process reach each other
 * through LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

/** What renderers share: their events and scaling types. */
public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
