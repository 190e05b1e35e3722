/*
 * Stand-in for WebRTC's org.webrtc.SurfaceTextureHelper (the Android WebRTC SDK, which no registry
 * serves). The app only hands one to its capturers, which do not use it: there is no GL texture
 * here.
 */
package org.webrtc;

/** Owns the texture a camera capturer draws into. */
public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }
}
