/*
 * Stand-in for the Wikitude SDK's com.wikitude.NativeStartupConfiguration (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude;

import com.wikitude.common.camera.CameraSettings;

/** Settings for starting the SDK. */
public class NativeStartupConfiguration {
    String licenseKey;
    CameraSettings.CameraPosition cameraPosition = CameraSettings.CameraPosition.BACK;
    CameraSettings.CameraResolution cameraResolution = CameraSettings.CameraResolution.SD_640x480;
    boolean camera2Enabled = true;
    boolean ensureRunningCameraOnStartup = true;

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public void setCamera2Enabled(boolean enabled) {
        camera2Enabled = enabled;
    }

    public void setEnsureRunningCameraOnStartup(boolean ensure) {
        ensureRunningCameraOnStartup = ensure;
    }
}
