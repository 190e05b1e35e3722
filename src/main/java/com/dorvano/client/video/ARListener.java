package com.dorvano.client.video;

/**
 * Hears the AR tracker of the input: its set-up, start, poses, stop, failure and end.
 */
public interface ARListener {
    /** Once the tracker exists; startOverlay tells whether to show the calibration overlay. */
    void onTrackingInitalized(boolean startOverlay);

    void onTrackingStarted();

    /** The camera's view and projection matrices for a tracked frame, and the display size. */
    void onTracked(float[] arCameraViewMatrix, float[] arProjectionMatrix, float width, float height);

    void onTrackingStopped();

    void onTrackingFailed(String reason);

    void onTrackingDestroyed();
}
