/*
 * Stand-in for the Wikitude SDK's com.wikitude.common.camera.CameraSettings (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.common.camera;

/** Camera choices. */
public class CameraSettings {
    public enum CameraPosition { UNSPECIFIED, BACK, FRONT }

    public enum CameraResolution { SD_640x480, HD_1280x720, FULL_HD_1920x1080, AUTO }
}
