/*
 * Stand-in for WebRTC's org.webrtc.VideoProcessor (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls.
 */
package org.webrtc;

/** Sits between a capturer and its source: takes captured frames, hands processed ones to a sink. */
public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
