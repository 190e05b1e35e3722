/*
 * Stand-in for the Wikitude SDK's com.wikitude.camera.CameraManagerListener (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.camera;

import com.wikitude.common.WikitudeError;

/** Told when the camera opens, is released or fails. */
public interface CameraManagerListener {
    void onCameraOpen();

    void onCameraReleased();

    void onError(WikitudeError error);
}
