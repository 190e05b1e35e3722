package com.dorvano.client.dependencies.webrtc.util;

/**
 * Call events the video screens handle.
 */
public interface OnCallEvents {
    /**
     * The capture format changed (a framerate of -1 keeps the current one).
     */
    void onCaptureFormatChange(int width, int height, int framerate);
}
