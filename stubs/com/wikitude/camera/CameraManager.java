/*
 * Stand-in for the Wikitude SDK's com.wikitude.camera.CameraManager (an AR engine that no registry
 * serves). A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM
 * engine under the JVM, so cameras open and trackers start as the SDK would report them, with no
 * image behind them.
 */
package com.wikitude.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;

import com.wikitude.common.WikitudeError;
import com.wikitude.common.camera.CameraSettings;

/**
 * The SDK's camera, one of the device's cameras (found through Android's camera service): it
 * opens at the chosen position, zooms within the camera's digital zoom range and switches its
 * torch through the camera service.
 */
public class CameraManager {
    private final android.hardware.camera2.CameraManager cameraService;
    private CameraSettings.CameraPosition position;
    private CameraManagerListener listener;
    private String openCameraId;
    private float zoomLevel = 1f;
    private boolean flashLightEnabled;

    public CameraManager(Context context, CameraSettings.CameraPosition position) {
        this.cameraService = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.position = position;
    }

    public void setListener(CameraManagerListener listener) {
        this.listener = listener;
    }

    /** Opens the camera at the current position, or reports that the device has none there. */
    public void open() {
        if (openCameraId != null) {
            return;
        }
        String id = findCamera(position);
        if (id == null) {
            if (listener != null) {
                listener.onError(new WikitudeError(2001, "com.wikitude.camera", "No " + position + " camera available."));
            }
            return;
        }
        openCameraId = id;
        zoomLevel = 1f;
        if (listener != null) {
            listener.onCameraOpen();
        }
    }

    public void release() {
        if (openCameraId == null) {
            return;
        }
        if (flashLightEnabled) {
            setTorch(false);
        }
        openCameraId = null;
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    public boolean isOpen() {
        return openCameraId != null;
    }

    public void setCameraPosition(CameraSettings.CameraPosition position) {
        this.position = position;
        if (openCameraId != null) {
            release();
            open();
        }
    }

    public float getMaxZoomLevel() {
        Float max = characteristic(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        return max != null && max >= 1f ? max : 1f;
    }

    public void setZoomLevel(float level) {
        zoomLevel = Math.max(1f, Math.min(level, getMaxZoomLevel()));
    }

    public boolean isCameraFlashLightEnabled() {
        return flashLightEnabled;
    }

    public void enableCameraFlashLight() {
        Boolean available = characteristic(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (available != null && available) {
            setTorch(true);
        }
    }

    public void disableCameraFlashLight() {
        if (flashLightEnabled) {
            setTorch(false);
        }
    }

    private void setTorch(boolean enabled) {
        try {
            cameraService.setTorchMode(openCameraId, enabled);
            flashLightEnabled = enabled;
        } catch (CameraAccessException e) {
            if (listener != null) {
                listener.onError(new WikitudeError(2002, "com.wikitude.camera", "Torch unavailable: " + e.getMessage()));
            }
        }
    }

    private <T> T characteristic(CameraCharacteristics.Key<T> key) {
        if (openCameraId == null) {
            return null;
        }
        try {
            return cameraService.getCameraCharacteristics(openCameraId).get(key);
        } catch (CameraAccessException | IllegalArgumentException e) {
            return null;
        }
    }

    private String findCamera(CameraSettings.CameraPosition position) {
        int facing = position == CameraSettings.CameraPosition.FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : cameraService.getCameraIdList()) {
                Integer lens = cameraService.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == facing) {
                    return id;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
        return null;
    }
}
