/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.Headset (a device SDK
 * that no registry serves). A plain stand-in that lets the app's code run: no glasses are
 * connected unless a test connects them through IristickManager.connect(...); then the SDK's
 * callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.iristick.smartglass.core.camera.CameraCharacteristics;
import com.iristick.smartglass.core.camera.CameraDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The glasses: a wide camera (id "0", fixed focus) and a zoom camera (id "1", autofocus, 4x), a
 * torch and a laser pointer. No image reaches the cameras here.
 */
public class Headset {
    public static final int CAMERA_WIDE = 0;
    public static final int CAMERA_ZOOM = 1;

    private final String serialNumber;
    private final CameraCharacteristics[] characteristics;
    private final List<CameraDevice> openCameras = new ArrayList<>();
    private boolean torch;
    private boolean laserPointer;

    public Headset(String serialNumber) {
        this.serialNumber = serialNumber;
        Point[] sizes = {new Point(640, 480), new Point(1280, 720), new Point(1920, 1080), new Point(2592, 1944)};
        characteristics = new CameraCharacteristics[] {
                new CameraCharacteristics(new int[] {0}, new int[] {0, 1}, 1f, sizes),
                new CameraCharacteristics(new int[] {0, 1, 4}, new int[] {0, 1}, 4f, sizes),
        };
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String[] getCameraIdList() {
        return new String[] {"0", "1"};
    }

    /** The id of the camera of that type, or null. */
    public String findCamera(int type) {
        return type == CAMERA_WIDE || type == CAMERA_ZOOM ? String.valueOf(type) : null;
    }

    public CameraCharacteristics getCameraCharacteristics(String cameraId) {
        return characteristics[index(cameraId)];
    }

    public synchronized void openCamera(String cameraId, CameraDevice.Listener listener, Handler handler) {
        index(cameraId);
        CameraDevice camera = new CameraDevice(this, cameraId, listener, handler != null ? handler : new Handler(Looper.getMainLooper()));
        openCameras.add(camera);
        camera.post(() -> listener.onOpened(camera));
    }

    /** Called by a camera that closes. */
    public synchronized void cameraClosed(CameraDevice camera) {
        openCameras.remove(camera);
    }

    public synchronized void setTorchMode(boolean on) {
        torch = on;
    }

    public synchronized void setLaserPointer(boolean on) {
        laserPointer = on;
    }

    /** The glasses were unplugged: open cameras are disconnected. */
    synchronized void detach() {
        for (CameraDevice camera : new ArrayList<>(openCameras)) {
            camera.disconnect();
        }
        openCameras.clear();
        torch = false;
        laserPointer = false;
    }

    private int index(String cameraId) {
        if ("0".equals(cameraId)) {
            return 0;
        }
        if ("1".equals(cameraId)) {
            return 1;
        }
        throw new IllegalArgumentException("Unknown camera " + cameraId);
    }
}
