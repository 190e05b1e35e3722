package com.dorvano.video;

/**
 * Hears the outcome of a camera switch: the camera now active (-1 for none) and an error message,
 * null on success. Backends call it once per request.
 */
@FunctionalInterface
public interface CameraChangeListener {
    void onCameraChanged(int cameraId, String error);
}
