/*
 * Runs the two cameras of a connected smart-glass headset as a video input backend and hands
 * captured frames to native code through an ImageReader. Binding to the headset service delivers
 * connection callbacks on a dedicated camera thread; while the backend is active, each Device
 * opens its camera, picks a frame size, builds a reader and capture session, and issues a
 * repeating request. The stream camera is the device whose reader native code receives: zoom
 * requests move it between the wide and zoom cameras, and barcode scanning gives one device a
 * laser-centred request instead. resume() enables opening, and pause() blocks until both cameras
 * have closed before stopping native code.
 */
package com.dorvano.client.video.backend;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.dependencies.zxing.BarCodeScannerFragment;
import com.dorvano.client.video.InputManager;
import com.google.zxing.Result;
import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.IristickBinding;
import com.iristick.smartglass.core.IristickConnection2;
import com.iristick.smartglass.core.IristickManager;
import com.iristick.smartglass.core.PocketUnit;
import com.iristick.smartglass.core.camera.Barcode;
import com.iristick.smartglass.core.camera.CameraCharacteristics;
import com.iristick.smartglass.core.camera.CameraDevice;
import com.iristick.smartglass.core.camera.CaptureListener;
import com.iristick.smartglass.core.camera.CaptureListener2;
import com.iristick.smartglass.core.camera.CaptureRequest;
import com.iristick.smartglass.core.camera.CaptureResult;
import com.iristick.smartglass.core.camera.CaptureSession;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class IristickBackend extends InputBackend {
    private static final String TAG = IristickBackend.class.getName();

    /**
     * Held weakly and compared only to skip a repeated setActivity call with the same activity.
     */
    private WeakReference<AssistanceActivity> activity = null;
    private Headset headset = null;
    private TextureView mPreview;

    private int displayWidth = 0;
    private int displayHeight = 0;
    /**
     * Pixel count applied by the last updateCameraResolution; reconfigureStream compares against
     * it to skip unchanged requests.
     */
    private int requestedPixelCount = 0;
    private int requestedFPS = 0;

    /**
     * Last rounded zoom step from setCameraZoomLevel; a request that rounds to the same step is
     * ignored.
     */
    private int activeZoom = -1;
    private boolean torchActive = false;
    /**
     * Written by resume/pause on the caller's thread and read inside camera callbacks on
     * cameraThread.
     */
    private volatile boolean backendActive = false;

    /**
     * Created in connection callbacks on cameraThread and polled by pause() from another thread.
     */
    private volatile Device wideCamera = null;
    private volatile Device zoomCamera = null;
    /**
     * Non-null only while barcode scanning runs; it points at one of the two devices.
     */
    private Device barcodeCamera = null;
    /**
     * Device whose reader is passed to native code; it is chosen by setActiveCamera, a pending
     * request on connect, or setCameraZoomLevel.
     */
    private Device streamCamera = null;

    private BarCodeScannerFragment.Listener bcsListener = null;
    /**
     * Callbacks arrive on cameraHandler because setActivity binds with it.
     */
    private final IristickConnection2 iriConnection = new IristickConnection2() {
        @Override
        public void onHeadsetConnected(Headset headset) {
            IristickBackend.this.headset = headset;
            // An existing device is kept; disconnect nulls both fields, so each new connection
            // builds fresh devices.
            if (IristickBackend.this.wideCamera == null) {
                IristickBackend.this.wideCamera = new Device(headset.findCamera(0));
            }
            if (IristickBackend.this.zoomCamera == null) {
                IristickBackend.this.zoomCamera = new Device(headset.findCamera(1));
            }
            Log.i(TAG, "headset connected");
            if (backendActive) {
                // Fulfils a setActiveCamera call that arrived while no headset was attached;
                // onOpened then announces the wide camera.
                if (streamCamera == null && pendingCamera != -1) {
                    streamCamera = wideCamera;
                }
                // cameraOpen itself ignores a camera that is already open or opening.
                cameraHandler.removeCallbacks(wideCamera::cameraOpen);
                cameraHandler.post(wideCamera::cameraOpen);
                cameraHandler.removeCallbacks(zoomCamera::cameraOpen);
                cameraHandler.post(zoomCamera::cameraOpen);
            }
            // Cleared even when inactive, so a request left pending across pause is dropped.
            pendingCamera = -1;
        }

        @Override
        public void onHeadsetDisconnected(Headset headset) {
            IristickBackend.this.headset = null;
            // Tears down readers and sessions before the devices are forgotten; the cameras
            // themselves are not closed here.
            if (wideCamera != null) wideCamera.stopCameraRendering();
            if (zoomCamera != null) zoomCamera.stopCameraRendering();
            wideCamera = zoomCamera = barcodeCamera = streamCamera = null;
            activeCamera = -1;
            Log.i(TAG, "headset disconnected");
            // The listener hears about removal only while the backend is active.
            if (backendActive)
                listener.onActiveDeviceRemoved();
        }

        @Override
        public void onIristickServiceInitialized(IristickBinding binding) {
            Log.i(TAG, "service initialized - forcing state change");
            // Feeds the current global state to the logging handler below, since no change event
            // has arrived yet.
            onGlobalStateChanged(binding.getGlobalState());
        }

        @Override
        public void onIristickServiceError(int error) {
            String str;
            // Maps service error codes to names for the log only; nothing else reacts to an error.
            switch (error) {
                case 2:
                    str = "ERROR_NOT_ALLOWED";
                    break;
                case 3:
                    str = "ERROR_FUTURE_SDK";
                    break;
                case 4:
                    str = "ERROR_DEPRECATED_SDK";
                    break;
                case 0:
                    str = "ERROR_UNKNOWN";
                    break;
                case 1:
                    str = "ERROR_NOT_INSTALLED_UNATTACHED";
                    break;
                case 6:
                    str = "ERROR_NOT_INSTALLED_ATTACHED";
                    break;
                default:
                    str = "unknown error code";
                    break;
            }
            Log.w(TAG, "service connection error: " + str + " (code " + error + ")");
        }

        @Override
        public void onGlobalStateChanged(int newState) {
            String str;
            // Logging only; no backend state depends on the global state.
            switch (newState) {
                case 0:
                    str = "GLOBAL_STATE_DISCONNECTED - no Iristick device connected";
                    break;
                case 1:
                    str = "GLOBAL_STATE_CONNECTING - Iristick device connection in progress";
                    break;
                case 2:
                    str = "GLOBAL_STATE_POCKET_CONNECTED - Pocket Unit connected";
                    break;
                case 3:
                    str = "GLOBAL_STATE_HEADSET_CONNECTED - Headset connected";
                    break;
                case 4:
                    str = "GLOBAL_STATE_FIRMWARE_SYNC_IN_PROGRESS - Firmware synchronization in progress";
                    break;
                case 5:
                    str = "GLOBAL_STATE_FIRMWARE_SYNC_FAILED - Firmware synchronization failed";
                    break;
                case 6:
                    str = "GLOBAL_STATE_UNSUPPORTED_DEVICE - Unsupported Iristick device attached";
                    break;
                default:
                    str = "Unknown state " + newState;
                    break;
            }
            Log.i(TAG, "global state changed " + str);
        }

        @Override
        public void onPocketUnitConnected(PocketUnit pocketUnit) {
            Log.i(TAG, "pocket unit connected " + pocketUnit.toString());
        }

        @Override
        public void onPocketUnitDisconnected(PocketUnit pocketUnit) {
            Log.i(TAG, "pocket unit disconnected " + pocketUnit.toString());
        }
    };

    private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {}

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Posted so display size and scaling are updated on the same thread that swaps
            // readers.
            cameraHandler.post(() -> {
                displayWidth = width;
                displayHeight = height;
                notifySurfaceScaling();
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}
    };

    /**
     * 0 once the stream camera is open and announced, -1 after it closes or the headset
     * disconnects.
     */
    private int activeCamera = -1;
    /**
     * Index asked for while active but without a headset; consumed by onHeadsetConnected.
     */
    private int pendingCamera = -1;
    /**
     * One-shot: cameraNotifyCallback clears it after its first answer.
     */
    private InputManager.CameraChangeListener mCameraChangeListener = null;

    /**
     * Attached to the repeating request only when a device is the barcode camera.
     */
    private final CaptureListener barcodeCaptureListener = new CaptureListener2 (){
        @Override
        public void onCaptureCompleted(CaptureSession session, CaptureRequest request, CaptureResult result) {
            // Re-center the scan area on the laser point whenever it moves
            if (barcodeCamera != null) {
                Point offset = result.get(CaptureResult.LASER_POINT_OFFSET);
                // Only a changed offset reissues the request; the stored Point is updated in place
                // and the request is rebuilt on the same session with the new SCALER_OFFSET.
                if (offset != null && !offset.equals(barcodeCamera.centerOffset)) {
                    barcodeCamera.centerOffset.set(offset.x, offset.y);
                    if (barcodeCamera.session != null) {
                        barcodeCamera.startCaptureSession(barcodeCamera.session);
                    }
                }
            }
        }
        @Override
        public void onPostProcessCompleted(CaptureSession session, CaptureRequest request, CaptureResult result) {
            Barcode[] barcodes = result.get(CaptureResult.POSTPROCESS_BARCODES);
            // Only the first decoded barcode is reported, wrapped in a ZXing Result with no raw
            // bytes, points or format so the scanner fragment's listener can take it.
            if (IristickBackend.this.bcsListener != null && barcodes != null && barcodes.length > 0)
                IristickBackend.this.bcsListener.onResult(null, new Result(barcodes[0].getValue(), null, null, null));
        }
    };

    private final HandlerThread cameraThread = new HandlerThread("IristickBackend");
    private final Handler cameraHandler;

    public IristickBackend(InputBackendListener listener) {
        super(listener);
        // The thread must be running before its looper backs cameraHandler; destroy() quits it.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    private native void nativeCameraClosed();
    private native void nativeCameraChanged();
    private native void nativeCameraScalingChanged(float scaleHorz, float scaleVert);
    private native void nativeSetImageReader(ImageReader reader);
    private native void nativeStart();
    private native void nativeStop();

    /**
     * Native code gets one factor of 1 and a stretch factor for the other axis. Example: a 640x480
     * capture (ratio 1.333) on a 1920x1080 display (ratio 1.778) gives max(1, 0.75) = 1
     * horizontally and max(1, 1.333) = 1.333 vertically. Nothing is sent until both a stream
     * reader and a display size exist.
     */
    private void notifySurfaceScaling() {
        if (streamCamera == null || streamCamera.imageReader == null || displayWidth == 0 || displayHeight == 0)
            return;

        float captureRatio = (float)streamCamera.imageReader.getWidth() / streamCamera.imageReader.getHeight();
        float displayRatio = (float)displayWidth / displayHeight;
        nativeCameraScalingChanged(Math.max(1, captureRatio / displayRatio), Math.max(1, displayRatio / captureRatio));
    }

    @Override
    public void setActivity(AssistanceActivity activity) {
        Log.i(TAG, "setActivity()");
        // The same activity is a no-op; otherwise the connection is unbound and rebound so the
        // service uses the new context with callbacks on cameraHandler.
        if ((this.activity == null ? null : this.activity.get()) == activity) return;
        this.activity = new WeakReference<>(activity);

        IristickManager iristickManager = IristickManager.getInstance();
        iristickManager.unbind(iriConnection);
        iristickManager.bind(iriConnection, activity, cameraHandler);
    }

    @Override
    public void init() {
        // Paired with the removeCallback in destroy().
        InputManager.getSurfaceView().getHolder().addCallback(previewSurfaceCallback);
    }

    @Override
    public void destroy() {
        InputManager.getSurfaceView().getHolder().removeCallback(previewSurfaceCallback);
        IristickManager iristickManager = IristickManager.getInstance();
        iristickManager.unbind(iriConnection);
        // quitSafely lets already-queued camera tasks run before the thread stops.
        cameraThread.quitSafely();
    }

    @Override
    public void resume() {
        // Native side starts before any camera can open and deliver a reader.
        nativeStart();
        // Set before the opens are queued, since onOpened closes a camera that opens while the
        // backend is inactive.
        backendActive = true;
        // Devices exist only after a headset connects; if none is present, onHeadsetConnected
        // queues the opens later.
        if (wideCamera != null) {
            cameraHandler.removeCallbacks(wideCamera::cameraOpen);
            cameraHandler.post(wideCamera::cameraOpen);
        }
        if (zoomCamera != null) {
            cameraHandler.removeCallbacks(zoomCamera::cameraOpen);
            cameraHandler.post(zoomCamera::cameraOpen);
        }
    }

    @Override
    public void pause() {
        backendActive = false;
        if (wideCamera != null) {
            // Closes run on cameraThread, where the camera callbacks also run.
            cameraHandler.post(wideCamera::cameraClose);
        }
        if (zoomCamera != null) {
            cameraHandler.post(zoomCamera::cameraClose);
        }
        // Busy-waits until no open is pending and onClosed on cameraThread clears both camera
        // fields. Calling pause() on cameraThread would therefore never return. nativeStop must
        // come after the cameras are closed.
        while ((wideCamera != null && (wideCamera.opening || wideCamera.camera != null)) ||
                (zoomCamera != null && (zoomCamera.opening || zoomCamera.camera != null)))
            Thread.yield();
        nativeStop();
    }

    @Override
    public void reconfigureStream() {
        // Both devices re-pick a frame size on the camera thread, and each rebuilds its rendering
        // if it was running.
        if (requestedPixelCount == InputManager.getStreamPixelCount())
            return;

        cameraHandler.post(() -> {
            if (wideCamera != null) wideCamera.updateCameraResolution();
            if (zoomCamera != null) zoomCamera.updateCameraResolution();
        });
    }

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    @Override
    public int getCameraCount() {
        // Reports one camera whenever a headset is present, although two devices are driven;
        // setActiveCamera accepts index 0 only.
        return headset != null ? 1 : 0;
    }

    /**
     * Answers the pending request with the current activeCamera and an error text, or null on
     * success, then drops it so each request is answered at most once.
     */
    private void cameraNotifyCallback(String params) {
        if (mCameraChangeListener == null) return;
        mCameraChangeListener.onCameraChange(activeCamera, params);
        mCameraChangeListener = null;
    }

    @Override
    public void setActiveCamera(int index, InputManager.CameraChangeListener callback) {
        mCameraChangeListener = callback;
        String err = null;

        if (index != 0) err = "Invalid camera requested";

        // An index already active leaves err null, so the caller is answered with success right
        // away.
        if (index == activeCamera || err != null) {
            Log.w(TAG, "setActiveCamera() idx:" + index
                    + " invalid - count:" + getCameraCount());
            cameraNotifyCallback(err);
            return;
        }

        // Video stops before the switch; onCameraOpened starts it again.
        listener.stopVideoSource();

        // Active without a headset: the request waits, and the callback is answered once the
        // camera opens after connection.
        if (backendActive && headset == null) {
            Log.i(TAG, "setActiveCamera() pending idx:" + index);
            pendingCamera = index;
            return;
        }

        Log.i(TAG, "setActiveCamera() idx:" + index);
        // The wide camera always starts as the stream; zoom may move it later.
        streamCamera = wideCamera;
        // If the camera is already open, announce it now; otherwise onOpened does so once it
        // opens, which needs the backend active.
        if (backendActive && streamCamera != null && streamCamera.camera != null)
            onCameraOpened();
    }

    /**
     * Marks camera 0 active, tells native code and the listener, queues rendering setup for both
     * devices (initCameraRendering skips a device without an open camera or with a running
     * session), restarts video and answers the pending request with success.
     */
    private void onCameraOpened() {
        activeCamera = 0;
        nativeCameraChanged();
        listener.onCameraPositionChanged(activeCamera);
        cameraHandler.removeCallbacks(wideCamera::initCameraRendering);
        cameraHandler.removeCallbacks(zoomCamera::initCameraRendering);
        cameraHandler.post(wideCamera::initCameraRendering);
        cameraHandler.post(zoomCamera::initCameraRendering);

        listener.startVideoSource();
        Log.i(TAG, "onCameraOpened()");
        cameraNotifyCallback(null);
    }

    @Override
    public boolean toggleTorch(boolean on) {
        // An unchanged request returns true without touching the headset.
        if (torchActive == on) return true;
        torchActive = on;
        headset.setTorchMode(on);
        return true;
    }

    @Override
    public boolean isTorchActive() {
        return torchActive;
    }

    /**
     * A device with a session re-issues its repeating request, which picks stream, barcode or no
     * capture. A device without one builds a session. The native reader is then rebound to the
     * current stream camera, when one is selected.
     */
    private void restartCameraCaptures() {
        cameraHandler.post(() -> {
            if (wideCamera != null) {
                if (wideCamera.session == null)
                    wideCamera.initCameraRendering();
                else
                    wideCamera.startCaptureSession(wideCamera.session);
            }
            if (zoomCamera != null) {
                if (zoomCamera.session == null)
                    zoomCamera.initCameraRendering();
                else
                    zoomCamera.startCaptureSession(zoomCamera.session);
            }
            nativeCameraChanged();
            // Read once so the null check and the reader call see the same device.
            Device stream = streamCamera;
            if (stream != null)
                nativeSetImageReader(stream.imageReader);
            notifySurfaceScaling();
        });
    }

    @Override
    public void setCameraZoomLevel(float factor) {
        // Maps the factor to steps of 25 per unit: under 20 gives wide at 1x, 20–39 wide at 2x,
        // 40–79 zoom at 1x, 80 and above zoom at 2x. Example: factor 1.8 gives round(20) = 20, the
        // wide camera at 2x; factor 4.2 gives 80, the zoom camera at 2x.
        int zoom = Math.round((factor-1.0f)*25);
        // Ignored until a stream camera exists, and activeZoom is left unchanged then.
        if (streamCamera == null ||
                zoom == activeZoom) return;
        activeZoom = zoom;

        if (zoom < 40) {
            streamCamera = wideCamera;
            streamCamera.zoomLevel = activeZoom < 20 ? 1 : 2;
        } else {
            streamCamera = zoomCamera;
            streamCamera.zoomLevel = activeZoom < 80 ? 1 : 2;
        }
        // While inactive, the new level takes effect when sessions are next built, since
        // startCaptureSession reads zoomLevel.
        if (backendActive)
            restartCameraCaptures();
        Log.i(TAG, "Setting zoom factor to " + factor + " - scale:" +
                streamCamera.zoomLevel + "x - max:" + streamCamera.maxZoomLevel);
    }

    @Override
    public boolean barcodeScannerSupported() {
        return true;
    }

    @Override
    public void barcodeScannerStart(BarCodeScannerFragment.Listener listener) {
        // Needs a connected headset; the zoom camera is used for scanning only when it lists more
        // than one focus mode, otherwise the wide camera is.
        CameraCharacteristics chars = headset.
                getCameraCharacteristics(zoomCamera.id);
        int[] afModes = chars.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        barcodeCamera = afModes != null && afModes.length > 1 ? zoomCamera : wideCamera;
        headset.setLaserPointer(true);
        bcsListener = listener;
        // Restarting reissues each device's request so the barcode camera gets the scan request
        // and listener.
        if (backendActive)
            restartCameraCaptures();
    }

    @Override
    public void barcodeScannerStop() {
        // Restarting puts the former barcode camera back on a stream request or idle, and the
        // laser pointer goes off.
        barcodeCamera = null;
        headset.setLaserPointer(false);
        bcsListener = null;
        if (backendActive)
            restartCameraCaptures();
    }

    /**
     * Per-camera state: the open CameraDevice, one reader and session, the chosen frame size and
     * control modes. Most of its methods run on cameraHandler.
     */
    private class Device {
        String id;
        CaptureSession session;
        /**
         * Volatile together with opening because pause() polls both from another thread.
         */
        volatile CameraDevice camera;
        ImageReader imageReader = null;
        int frameWidth = 0, frameHeight = 0;
        int focusMode = 0, exposureMode = 0;
        float zoomLevel = 1, maxZoomLevel = 1;
        /**
         * Final and updated in place by the barcode listener, so the compare and the request use
         * one object.
         */
        final Point centerOffset = new Point(0, 0);
        volatile boolean opening = false;

        Device(String id) {
            this.id = id;
            updateCameraCharacteristics();
        }

        /**
         * Focus mode choice: value 4 wins whenever it is listed; 268435456 is taken unless 4 was
         * already chosen; 1 only when nothing has been chosen. Example: [1, 268435456] gives
         * 268435456, and [268435456, 4] gives 4.
         */
        void updateCameraCharacteristics() {
            try {
                CameraCharacteristics chars = headset.getCameraCharacteristics(id);
                focusMode = 0;
                int[] afModes = chars.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (afModes != null) {
                    for (int afMode : afModes) {
                        switch (afMode) {
                            case 1:
                                if (focusMode == 0) focusMode = afMode;
                                break;
                            case 4:
                                focusMode = afMode;
                                break;
                            case 268435456:
                                if (focusMode != 4)
                                    focusMode = afMode;
                                break;
                        }
                    }
                }
                // Exposure mode becomes 1 if it is listed, else stays 0.
                exposureMode = 0;
                int[] aeModes = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (aeModes != null) {
                    for (int aeMode : aeModes)
                        if (aeMode == 1)
                            exposureMode = aeMode;
                }
                zoomLevel = 1;
                // Falls back to 1 when the camera reports no maximum.
                maxZoomLevel = chars.get(CameraCharacteristics.SCALER_MAX_ZOOM, 1f);
                centerOffset.set(0, 0);
            } catch (Throwable error) {
                Log.e(TAG, "updateCameraCharacteristics() failed", error);
            }
        }

        /**
         * Tears down rendering and notes whether it was running, records the requested pixel
         * count, picks a frame size, and rebuilds rendering only if it had been running.
         */
        void updateCameraResolution() {
            boolean restart = stopCameraRendering();
            requestedPixelCount = InputManager.getStreamPixelCount();
            requestedFPS = InputManager.getStreamFPS();

            try {
                CameraCharacteristics chars = headset.getCameraCharacteristics(id);
                CameraCharacteristics.StreamConfigurationMap configMap = chars.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                frameWidth = 640;
                frameHeight = 480;
                // The loop starts from 640x480 and skips sizes above 1920x1080. Until a suitable
                // size is held, any size at least as large in both axes replaces it; after that
                // only a suitable size no larger in either axis does. Suitable means an aspect
                // score no worse than the best so far and at least the requested pixel count.
                Point sizes[] = configMap.getSizes(1);
                StringBuilder imageFormats = new StringBuilder();
                boolean firstSuitable = false;
                int bestAspectDelta = 100;
                for (Point size : sizes) {
                    if (imageFormats.length() > 0) imageFormats.append(", ");
                    imageFormats.append(size.toString());
                    if (size.x > 1920 || size.y > 1080) continue;
                    // Integer aspect score: 16:9 gives 17 − 17 = 0 and 4:3 gives 17 − 13 = 4;
                    // wider sizes go negative and are scaled by 1.5, so 1920x960 gives −3, then 4.
                    int aspectDelta = 17 - 10*size.x/size.y;
                    if (aspectDelta < 0) aspectDelta = 3*aspectDelta/-2;
                    boolean suitable = aspectDelta <= bestAspectDelta &&
                            size.x*size.y >= requestedPixelCount;
                    // Example with 921600 requested and sizes 640x480, 1280x720, 1920x1080:
                    // 640x480 is held but not suitable (score 4); 1280x720 is larger, scores 0 and
                    // is suitable; 1920x1080 is suitable but larger, so 1280x720 stays.
                    if (frameWidth == 0 || (firstSuitable ? suitable && (size.x <= frameWidth && size.y <= frameHeight) :
                            (size.x >= frameWidth && size.y >= frameHeight))) {
                        frameWidth = size.x;
                        frameHeight = size.y;
                        bestAspectDelta = aspectDelta;
                        firstSuitable = suitable;
                    }
                }
                Log.i(TAG, "Supported formats: " + imageFormats);
                Log.i(TAG, "updateCameraResolution() frame:" + frameWidth + "x" + frameHeight +
                        " focus:" + focusMode + " autoExp:" + exposureMode);
                // A device opened fresh has no reader or session, so this is false there;
                // onCameraOpened queues its rendering instead.
                if (restart) initCameraRendering();
            } catch (Throwable t) {
                Log.e(TAG, "updateCameraResolution() failed", t);
            }
        }

        /**
         * Skips a camera that is open or mid-open; a failure is reported to the pending request
         * only when this is the stream camera.
         */
        void cameraOpen() {
            if (camera != null || opening) {
                Log.i(TAG, "cameraOpen() camera " + id + " already opened or opening");
                return;
            }
            try {
                Log.i(TAG, "cameraOpen() using " + id);
                headset.openCamera(id, cameraStateCallback, cameraHandler);
                // Set after openCamera returns; pause() waits on this flag as well as on camera.
                opening = true;
            } catch (Throwable t) {
                Log.e(TAG, "cameraOpen() failed", t);
                if (streamCamera == this) cameraNotifyCallback(t.getMessage());
            }
        }

        void cameraClose() {
            // Rendering is torn down first; camera is cleared later in onClosed, which is what
            // pause() waits for.
            stopCameraRendering();
            if (camera != null) {
                Log.i(TAG, "closing camera " + id);
                camera.close();
            }
        }

        private final CameraDevice.Listener cameraStateCallback = new CameraDevice.Listener() {
            @Override
            public void onOpened(CameraDevice camera) {
                // Stored even when inactive so cameraClose below can close it.
                Device.this.camera = camera;
                if (!backendActive) {
                    opening = false;
                    Device.this.cameraClose();
                    return;
                }
                // A frame size is chosen on every open, from the current requested pixel count.
                Device.this.updateCameraResolution();
                Log.i(TAG, "onOpened() camera " + camera.getId());
                if (streamCamera == Device.this) {
                    onCameraOpened();
                }
                // Cleared only after setup, so pause() keeps waiting while it runs.
                opening = false;
            }

            @Override
            public void onClosed(CameraDevice camera) {
                cameraHandler.removeCallbacks(Device.this::initCameraRendering);
                // Clearing this lets pause() finish and lets cameraOpen run again.
                Device.this.camera = null;
                // Only the stream camera stops video, tells native code and resets activeCamera.
                if (streamCamera == Device.this) {
                    listener.stopVideoSource();
                    nativeCameraClosed();
                    activeCamera = -1;
                }
                Log.i(TAG, "onClosed() camera " + camera.getId());
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                Log.w(TAG, "onDisconnected() camera " + camera.getId());
                // Only the stream camera reports removal; the camera field is not cleared here.
                if (streamCamera == Device.this) {
                    listener.onActiveDeviceRemoved();
                    cameraNotifyCallback("Camera disconnected");
                }
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                Log.w(TAG, "onError() camera " + camera.getId() + ": " + error);
                if (streamCamera == Device.this) cameraNotifyCallback("Code " + error);
                // Clearing opening releases pause() and lets a later cameraOpen retry.
                opening = false;
            }
        };

        /**
         * Switches to a new session by aborting the old one's captures. A barcode or stream device
         * gets a repeating request aimed at its reader; any other device aborts captures and keeps
         * its session idle. On failure session becomes null, so the next restartCameraCaptures
         * rebuilds through initCameraRendering.
         */
        void startCaptureSession(CaptureSession session) {
            try {
                if (this.session != null && this.session != session)
                    this.session.abortCaptures();
                this.session = session;
                // When a device is both stream and barcode camera, the barcode request is the one
                // issued.
                boolean scanBarcodes = barcodeCamera == this;
                if (scanBarcodes || streamCamera == this) {
                    CaptureRequest.Builder builder = camera.createCaptureRequest(scanBarcodes ?
                            268435456 : 1);
                    builder.addTarget(imageReader.getSurface());
                    builder.set(CaptureRequest.SCALER_ZOOM, zoomLevel);
                    builder.set(CaptureRequest.CONTROL_AE_MODE, exposureMode);
                    builder.set(CaptureRequest.CONTROL_AF_MODE, focusMode);
                    if (scanBarcodes) {
                        // The scan request is shifted by the laser offset, while the stream
                        // request is centred.
                        builder.set(CaptureRequest.SCALER_OFFSET, centerOffset);
                        builder.set(CaptureRequest.FORMAT, 0);
                        builder.set(CaptureRequest.POSTPROCESS_MODE, 1);
                    } else
                        builder.set(CaptureRequest.SCALER_OFFSET, new Point(0, 0));
                    this.session.setRepeatingRequest(builder.build(),
                            scanBarcodes ? barcodeCaptureListener : null, cameraHandler);
                    Log.i(TAG, "initCameraRendering(" + id + ") - createCaptureRequest()" +
                            " completed - scanBarcodes:" + (barcodeCamera == this));
                } else
                    this.session.abortCaptures();
            } catch (Throwable t) {
                this.session = null;
                Log.e(TAG, "initCameraRendering(" + id + ") - createCaptureRequest() failed", t);
            }
        }

        /**
         * Needs an open camera and does nothing if both reader and session exist. It creates the
         * reader at the chosen frame size if missing, then requests a session; the request is
         * issued in onConfigured.
         */
        void initCameraRendering() {
            if (camera == null) {
                Log.w(TAG, "initCameraRendering(" + id + ") camera not yet opened");
                return;
            }
            if (imageReader != null && session != null) {
                Log.i(TAG, "initCameraRendering(" + id + ") ignored - session already exists");
                return;
            }
            if (imageReader == null) {
                // Configure and start preview
                imageReader = ImageReader.newInstance(frameWidth, frameHeight,
                        ImageFormat.YV12, 2);
                Log.i(TAG, "initCameraRendering(" + id + ") imageReader " +
                        frameWidth + "x" + frameHeight);
            }
            try {
                LinkedList<Surface> outputs = new LinkedList<>();
                outputs.add(imageReader.getSurface());
                camera.createCaptureSession(outputs, captureCallback, cameraHandler);
                Log.i(TAG, "initCameraRendering(" + id + ") - createCaptureSession() completed");
            } catch (Throwable t) {
                Log.e(TAG, "initCameraRendering(" + id + ") - createCaptureSession() failed", t);
            }
        }

        final CaptureSession.Listener captureCallback = new CaptureSession.Listener() {
            @Override
            public void onConfigured(CaptureSession session) {
                Log.i(TAG, "initCameraRendering(" + id + ") - createCaptureSession() configured");
                startCaptureSession(session);
                // Only the stream camera's reader is handed to native code, followed by fresh
                // scaling.
                if (streamCamera == Device.this) {
                    nativeSetImageReader(Device.this.imageReader);
                    notifySurfaceScaling();
                }
            }

            @Override
            public void onConfigureFailed(CaptureSession session, int error) {
                Log.e(TAG, "initCameraRendering(" + id + ") - createCaptureSession() failed for some reason");
            }

            @Override
            public void onClosed(CaptureSession session) {
                // A replaced session closing late does not wipe the current one.
                if (Device.this.session == session) {
                    Device.this.session = null;
                    Log.w(TAG, "stopCameraRendering(" + id + ") capture session closed(?!)");
                }
            }

            @Override
            public void onActive(CaptureSession session) {
            }

            @Override
            public void onReady(CaptureSession session) {
            }

            @Override
            public void onCaptureQueueEmpty(CaptureSession session) {
            }
        };

        /**
         * Returns true when both reader and session existed, meaning rendering was running. The
         * reader is detached from native code before it is closed; the session is only forgotten,
         * and initCameraRendering builds a new one.
         */
        boolean stopCameraRendering() {
            boolean restart = imageReader != null && session != null;
            if (imageReader != null) {
                if (streamCamera == this)
                    nativeSetImageReader(null);
                imageReader.close();
                imageReader = null;
                Log.w(TAG, "stopCameraRendering(" + id + ") destroyed image reader");
            }
            if (session != null) {
                session = null;
                Log.w(TAG, "stopCameraRendering(" + id + ") destroyed capture sessions");
            }
            return restart;
        }
    }
}
