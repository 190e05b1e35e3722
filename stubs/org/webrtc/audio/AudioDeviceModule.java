/*
 * Stand-in for WebRTC's org.webrtc.audio.AudioDeviceModule (the Android WebRTC SDK, which no
 * registry serves). Only the members the app calls.
 */
package org.webrtc.audio;

/** The audio input and output of a factory. */
public interface AudioDeviceModule {
    void release();
}
