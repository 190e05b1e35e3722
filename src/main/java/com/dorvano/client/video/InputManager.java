/*
 * Static coordinator for camera input on Android. It follows one AssistanceActivity through three
 * ordered lifecycle states, and with them creates and tears down the native renderer and three
 * input backends. Camera, torch, zoom, barcode and stream requests go to the backend that last
 * received a camera. Camera IDs pack a backend index and a per-backend camera number as
 * backendIndex * BACKEND_MAX_CAMS + camera, and lastUsedCamera carries that packed value between
 * calls. AR tracking replaces the Android backend slot through switchBackend, and a MediaPlayer
 * writes into a texture that the native renderer draws over the camera image.
 */
package com.dorvano.client.video;

import com.dorvano.video.NativeVideoCapturer;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.dependencies.zxing.BarCodeScannerFragment;
import com.dorvano.client.video.backend.AndroidBackend;
import com.dorvano.client.video.backend.InputBackend;
import com.dorvano.client.video.backend.InputBackendListener;
import com.dorvano.client.video.backend.IristickBackend;
import com.dorvano.client.video.backend.UsbUvcBackend;
import com.dorvano.client.video.backend.WikitudeBackend;
import com.dorvano.client.video.tracker.TrackingBackend;
import com.dorvano.client.video.tracker.WikitudeTracker;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class InputManager {
    private static final String TAG = InputManager.class.getCanonicalName();

    static {
        // Runs before the later static block, so the native methods are bound before
        // getCameraCount or any native call can execute during class initialization.
        System.loadLibrary("acty");
    }

    /**
     * Indices into deviceBackends and deviceBackendEnabled; each also equals id / BACKEND_MAX_CAMS
     * for any camera ID belonging to that backend.
     */
    public static final int BackendAndroid = 0;
    public static final int BackendUsbUvc = 1;
    public static final int BackendIristick = 2;

    /**
     * The values are ordered, so checks such as activityState >= StateInitialized read as "at
     * least initialized", and allowStateTransition compares them numerically.
     */
    private static final int StateDead = 0; // no activity running
    private static final int StateInitialized = 1; // activity started, backends initialized
    private static final int StateStarted = 2; // activity resumed

    /**
     * Holds whichever activity most recently won an upward state transition; allowStateTransition
     * swaps it out and hands the new one to the backends.
     */
    private static WeakReference<AssistanceActivity> activity = null; // weak ref is to avoid leaking Activitys
    private static int activityState = StateDead;
    private static SurfaceView surfaceView = null;
    /**
     * Both stay -1 until the preview surface reports its size through surfaceChanged.
     */
    private static int displayWidth = -1, displayHeight = -1;
    /**
     * Gives the native renderer the preview Surface when it is created and clears it with null
     * when it is destroyed. It is registered in onActivityResume and removed in onActivityStop.
     */
    private static final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            nativeSetSurface(holder.getSurface());
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            displayWidth = w;
            displayHeight = h;
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            nativeSetSurface(null);
        }
    };


	/* Camera IDs are split into per-backend ranges of BACKEND_MAX_CAMS IDs each. */
    public static final int CAMERA_INVALID = -1;
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;
    /**
     * Equals BackendIristick * BACKEND_MAX_CAMS (2 * 16). Iristick camera 0 is therefore ID 32,
     * just as USB UVC camera 0 is ID 16.
     */
    public static final int CAMERA_IRISTICK = 32; // start offset for the Iristick_* camera IDs
    public static final int BACKEND_MAX_CAMS = 16;

    /**
     * Packed ID. For example, 17 decodes to backend 17 / 16 = 1 (USB UVC), camera 17 % 16 = 1.
     */
    private static int lastUsedCamera = CAMERA_FRONT; // switch-back target, also used to track last used backend

    public static native boolean isStreamConfigured();
    static native void setFPS(int desiredFPS);
    private static int streamPixelCount = 1280 * 720;
    private static int streamFPS = 15;
    /**
     * -1 means "not counted yet", and updateCameraCounts fills these in lazily. If the system
     * query throws before the end, internalCameraCount stays -1, so a later call tries again.
     */
    private static int internalCameraCount = -1;
    private static int backCameraCount = -1;

    public static native int getCameraOrientation();
    public static native int getFrameWidth();
    public static native int getFrameHeight();
    public static native float[] getDisplayProjectionMatrix();
    public static native float[] getDisplayMVPMatrix();
    public static native float[] getFrameProjectionMatrix();
    public static native float[] getFrameMVPMatrix();

    private static native void nativeOverlayTextureInit(int srcWidth, int srcHeight, int dstWidth, int dstHeight);
    private static native void nativeOverlayTextureRelease();

    public static void setCameraExposure(float exposure) { /* currently not supported */ }

    private static native void nativeCreateRenderer();
    private static native void nativeDestroyRenderer();
    private static native void nativeStartRenderer();
    private static native void nativeStopRenderer();
    private static native void nativeSetSurface(Surface surface);
    public static native void setCameraFreezeFrame(boolean freeze);


    /*
     * Input backends, each of which can be enabled or disabled at runtime.
     */
    private static int lastUsedCamera_toBEIdx() { return lastUsedCamera / BACKEND_MAX_CAMS; }
    private static int lastUsedCamera_toBECam() { return lastUsedCamera % BACKEND_MAX_CAMS; }
    private static InputBackend lastUsedBackend = null;
    /**
     * All three slots are filled in onActivityStart. onActivityStop clears the slots of enabled
     * backends.
     */
    private static final InputBackend[] deviceBackends = new InputBackend[3];
    /**
     * These flags outlive any single activity. A disabled backend is still constructed in
     * onActivityStart, but it is never given the activity or initialized.
     */
    private static final boolean[] deviceBackendEnabled = new boolean[]{ true, true, true };

    static {
        // default to the back camera when there is no second camera
        if (getCameraCount() < 2) lastUsedCamera = CAMERA_BACK;
    }

    private InputManager() { /* class not instantiable */ }

    /**
     * Counts cameras by lens facing. Each camera ID counts as its number of physical cameras (API
     * 28 and up), with a minimum of 1; external lenses are not counted. internalCameraCount is the
     * number of facings present, so it is 0, 1 or 2. Example: one logical back camera with 3
     * physical cameras plus one front camera gives backCameraCount 3 and internalCameraCount 2.
     */
    private static void updateCameraCounts() {
        try {
            final CameraManager cm = (CameraManager) AppDelegate.getInstance().getSystemService
                    (Context.CAMERA_SERVICE);
            backCameraCount = 0;

            int frontCameraCount = 0, cameraCount;
            for (final String cameraId : cm.getCameraIdList()) {
                final CameraCharacteristics cameraCharacteristics = cm.getCameraCharacteristics(cameraId);
                cameraCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        cameraCharacteristics.getPhysicalCameraIds().size() : 1;
                // The Integer from get() is unboxed here. A null value throws, and the catch below
                // logs it.
                switch (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)) {
                    case CameraCharacteristics.LENS_FACING_BACK:
                        backCameraCount += Math.max(1, cameraCount);
                        break;
                    case CameraCharacteristics.LENS_FACING_FRONT:
                        frontCameraCount += Math.max(1, cameraCount);
                        break;
                }
            }
            internalCameraCount = (backCameraCount > 0  ? 1 : 0) + (frontCameraCount > 0 ? 1 : 0);
        } catch (final Throwable t) {
            Log.e(TAG, "Failed retrieving camera list", t);
        }
    }

    public static int getBackCameraCount() {
        if (backCameraCount < 0) updateCameraCounts(); // also updates internal count
        return backCameraCount;
    }

    /**
     * Before the Android backend exists, the answer comes from the system camera list, capped at
     * 2. Once backends exist, it is the sum of all non-null backends' counts.
     */
    public static int getCameraCount() {
        if (deviceBackends[BackendAndroid] == null) {
            if (internalCameraCount < 0) updateCameraCounts();
            return Math.min(2, internalCameraCount); // at most one front and one back camera
        }
        int total = 0;
        for (final InputBackend backend : deviceBackends)
            if (backend != null) total += backend.getCameraCount();
        return total;
    }

    /**
     * Example: id 33 gives beIdx 2, so the check asks whether the Iristick backend has more than
     * one camera. When that slot is null or out of range, the ID is compared against the flat
     * total instead.
     */
    public static boolean cameraExists(int id) {
        if (id < 0) return false;
        final int beIdx = id / BACKEND_MAX_CAMS;
        if (beIdx < deviceBackends.length && deviceBackends[beIdx] != null)
            return deviceBackends[beIdx].getCameraCount() > id % BACKEND_MAX_CAMS;
        return id < getCameraCount();
    }

    /**
     * The current activity may move to any different state. Any other activity may only move the
     * state upward, and in doing so it becomes the owner. Example: A pauses (state 1), then B
     * starts and is rejected because 1 is not > 1. B resumes and is accepted because 2 > 1, and
     * the backends receive B. A's later stop is rejected because A is no longer the source and 0
     * is not > 2.
     */
    private static boolean allowStateTransition(int newState, AssistanceActivity srcActivity) {
        final boolean currentSource = activity != null && activity.get() == srcActivity;

        if (currentSource) return newState != activityState; /* allowed if transitioning to another state */

        if (newState > activityState) {
            activity = new WeakReference<>(srcActivity);

            /* Hand the new activity over to the already initialized backends. */
            if (activityState >= StateInitialized) {
                // The handover needs all three slots to be non-null, which holds whenever the
                // state is at least Initialized, since onActivityStart fills every slot.
                deviceBackends[BackendAndroid].setActivity(srcActivity);
                deviceBackends[BackendUsbUvc].setActivity(srcActivity);
                deviceBackends[BackendIristick].setActivity(srcActivity);
            }

            return true; /* allowed if activity not set and new state higher than the current one */
        }

        return false;
    }

    /**
     * A View is bound to the context it was built with, so each new activity gets its own
     * SurfaceView.
     */
    public static void onActivityCreate(AssistanceActivity srcActivity) {
        // The view is created with the activity as its context, again for each new activity.
        if (surfaceView == null || surfaceView.getContext() != srcActivity) surfaceView = new SurfaceView(srcActivity);
    }

    /**
     * Display aspect ratio. Before surfaceChanged both values are -1, giving 1.0.
     */
    public static float getDAR() {
        return (float) displayWidth / displayHeight;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static int getDisplayHeight() {
        return displayHeight;
    }
    /**
     * Aspect ratio of the native frame, as opposed to the display ratio from getDAR.
     */
    public static float getSAR() {
        return (float) getFrameWidth() / getFrameHeight();
    }

    /**
     * All three backends are constructed whether enabled or not, so code running while initialized
     * can index deviceBackends without null checks. Only enabled backends receive the activity and
     * init().
     */
    public static void onActivityStart(AssistanceActivity srcActivity) {
        if (!allowStateTransition(StateInitialized, srcActivity)) return;

        nativeCreateRenderer();
        nativeStartRenderer();

        deviceBackends[BackendAndroid] = new AndroidBackend(backendListener);
        if (deviceBackendEnabled[BackendAndroid]) {
            deviceBackends[BackendAndroid].setActivity(srcActivity);
            deviceBackends[BackendAndroid].init();
        }

        deviceBackends[BackendUsbUvc] = new UsbUvcBackend(backendListener);
        if (deviceBackendEnabled[BackendUsbUvc]) {
            deviceBackends[BackendUsbUvc].setActivity(srcActivity);
            deviceBackends[BackendUsbUvc].init();
        }

        deviceBackends[BackendIristick] = new IristickBackend(backendListener);
        if (deviceBackendEnabled[BackendIristick]) {
            deviceBackends[BackendIristick].setActivity(srcActivity);
            deviceBackends[BackendIristick].init();
        }

        activityState = StateInitialized;
        Log.i(TAG, "state: initialized");
    }

    /**
     * Only the backend that owns lastUsedCamera is resumed. setActiveCamera then reapplies the
     * remembered ID; lastUsedBackend is null after a start, so no other backend is paused there.
     */
    public static void onActivityResume(AssistanceActivity srcActivity) {
        if (!allowStateTransition(StateStarted, srcActivity)) return;

        nativeStartRenderer();
        deviceBackends[lastUsedCamera_toBEIdx()].resume();

        resumeTrackingOverlay();

        setActiveCamera(lastUsedCamera, null);

		/* Attach the preview surface callback while the view is hidden, then restore its visibility */
        final int visibility = surfaceView.getVisibility();
        surfaceView.setVisibility(View.GONE);
        surfaceView.getHolder().addCallback(previewSurfaceCallback);
        surfaceView.setVisibility(visibility);

        activityState = StateStarted;
        Log.i(TAG, "state: started");
    }

    /**
     * Reverses onActivityResume in roughly the opposite order: it lowers the state, pauses the
     * overlay, pauses the active backend and finally stops the renderer.
     */
    public static void onActivityPause(AssistanceActivity srcActivity) {

        if (!allowStateTransition(StateInitialized, srcActivity)) return;

        activityState = StateInitialized;
        Log.i(TAG, "state: initialized");

        pauseTrackingOverlay();

        deviceBackends[lastUsedCamera_toBEIdx()].pause();
        nativeStopRenderer();
    }

    public static void onActivityStop(AssistanceActivity srcActivity) {
        if (!allowStateTransition(StateDead, srcActivity)) return;

        activityState = StateDead;
        Log.i(TAG, "state: dead");

        // activityState is already Dead at this point, so the switchBackend inside stopARTracking
        // returns at once. The tracking backend therefore stays in the Android slot and is
        // destroyed by the loop below.
        if (activeARTracker != null) stopARTracking(activeARTracker);
        destroyTrackingOverlay();

        // The native surface is cleared and the callback removed before the backends and renderer
        // go away, so no surface event arrives after teardown.
        nativeSetSurface(null);
        surfaceView.getHolder().removeCallback(previewSurfaceCallback);

        // Only enabled backends are destroyed and cleared. Disabled ones keep their slot, and
        // enableBackend has already destroyed them if they were disabled while initialized.
        for (int i = 0; i < deviceBackends.length; i++) {
            if (deviceBackends[i] != null && deviceBackendEnabled[i]) {
                deviceBackends[i].destroy();
                deviceBackends[i] = null;
            }
        }

        lastUsedBackend = null;
        nativeDestroyRenderer();
    }


    /* Returns null until onActivityCreate has been called. */
    public static SurfaceView getSurfaceView() {
        return surfaceView;
    }


    /**
     * The new values are stored even when no backend is active. Only lastUsedBackend is told to
     * apply them right away.
     */
    public static void reconfigureStream(int desiredPixels, int desiredFPS) {
        streamPixelCount = desiredPixels;
        streamFPS = desiredFPS;

        if (lastUsedBackend != null)
            lastUsedBackend.reconfigureStream();
    }

    public static int getStreamPixelCount() { return streamPixelCount; }
    public static int getStreamFPS() { return streamFPS; }

    @FunctionalInterface
    public interface FrameCaptureListener {
        void onFrameCaptured(int width, int height, ByteBuffer bytes);
    }

    private static native void addFrameBuffer(int width, int height, ByteBuffer bytes,
                                              FrameCaptureListener listener, boolean oneshot);
    private static native void captureJPEGFrame(int width, int height, int quality, FrameCaptureListener listener);

    public static void addFrameBuffer(final int width, final int height, final ByteBuffer bytes,
                                      final FrameCaptureListener listener) {
        addFrameBuffer(width, height, bytes, listener, false);
    }

    /**
     * The buffer holds width * height * 3 / 2 bytes; for 1280x720 that is 1,382,400. oneshot is
     * true, unlike the public addFrameBuffer.
     */
    public static void setOneShotFrameCallback(final FrameCaptureListener listener) {
        final int w = getFrameWidth(), h = getFrameHeight();
        final ByteBuffer bytes = ByteBuffer.allocateDirect(w * h * 3 / 2);
        addFrameBuffer(w, h, bytes, listener, true);
    }

    /**
     * Returns the first backend, in slot order, that reports a camera other than -1, offset by its
     * slot. Example: USB UVC camera 2 gives 16 + 2 = 18. Every slot is dereferenced, so this needs
     * the backends to exist.
     */
    public static int getActiveCamera() {
        int beIdx = 0;
        for (final InputBackend backend : deviceBackends) {
            final int cam = backend.getActiveCamera();
            if (cam != -1)
                return beIdx + cam;
            beIdx += BACKEND_MAX_CAMS;
        }
        return -1;
    }

    /**
     * May differ from getActiveCamera while a switch is pending or before initialization, because
     * it returns the requested ID.
     */
    public static int getActiveOrPendingCamera() {
        return lastUsedCamera;
    }

    /**
     * Switching to another backend pauses the previous one and resumes the new one; reselecting
     * within the same backend does neither. lastUsedCamera is set before the backend confirms.
     * With a listener, the wrapper then overwrites it from the backend's reported camera. Example:
     * backendIdx 1 with reported intv 0 gives 16, while CAMERA_INVALID stays -1.
     */
    private static void setActiveCamera(int backendIdx, int backendCam, CameraChangeListener listener) {
        if (!deviceBackendEnabled[backendIdx]) {
            // Rejected without touching lastUsedCamera; the listener is told the unchanged ID and
            // the reason.
            if (listener != null) listener.onCameraChange(lastUsedCamera, "Backend is disabled");
            return;
        }

        final InputBackend newBE = deviceBackends[backendIdx];

        if (lastUsedBackend != null && lastUsedBackend != newBE) {
            lastUsedBackend.pause();
            newBE.resume();
        }

        lastUsedBackend = newBE;
        lastUsedCamera = backendIdx * BACKEND_MAX_CAMS + backendCam; // this can also be "invalid" value..

        final CameraChangeListener streamer = listener == null ? null : (intv, error) -> {
            lastUsedCamera = intv == CAMERA_INVALID ? CAMERA_INVALID : backendIdx * BACKEND_MAX_CAMS + intv;
            listener.onCameraChange(lastUsedCamera, error);
        };

        lastUsedBackend.setActiveCamera(backendCam, streamer);
    }

    /**
     * Before initialization the ID is only remembered, and onActivityResume applies it later
     * through this same method.
     */
    public static void setActiveCamera(int id, CameraChangeListener listener) {
        if (activityState >= StateInitialized)
            setActiveCamera(id / BACKEND_MAX_CAMS, id % BACKEND_MAX_CAMS, listener);
        else
            lastUsedCamera = id; // just remember the desired camera ID
    }

    @FunctionalInterface
    public interface CameraChangeListener { void onCameraChange(int cameraId, String error); }

    /**
     * Starting at beCam within backend beIdx, it skips disabled backends and out-of-range cameras
     * by moving to camera 0 of the next slot, wrapping around. Example: Android with 2 cameras and
     * beCam 2 moves to USB camera 0. If USB and Iristick have none, tries reaches 3 and it wraps
     * back to Android camera 0. A fourth move would report "No camera available".
     */
    private static void cycleActiveCamera(int beIdx, int beCam, CameraChangeListener listener) {
        int tries = 0;
        while (!deviceBackendEnabled[beIdx] || beCam >= deviceBackends[beIdx].getCameraCount()) {
            if (++tries > deviceBackends.length) {
                if (listener != null) listener.onCameraChange(lastUsedCamera, "No camera available");
                return;
            }
            ++beIdx; beCam = 0;
            beIdx %= deviceBackends.length;
        }
        setActiveCamera(beIdx, beCam, listener);
    }

    /**
     * Asks for the camera after the current one; wrapping is done by the private overload.
     */
    public static void cycleActiveCamera(CameraChangeListener listener) {
        if (activityState >= StateInitialized)
            cycleActiveCamera(lastUsedCamera_toBEIdx(), lastUsedCamera_toBECam() + 1, listener);
        else {
            if (listener != null) listener.onCameraChange(lastUsedCamera, "activity is gone");
        }
    }

    /**
     * Returns false when no backend has been selected; otherwise it returns the backend's result.
     */
    public static boolean toggleTorch(final boolean newState) {
        return lastUsedBackend != null && lastUsedBackend.toggleTorch(newState);
    }
    /**
     * Reads the current torch state and requests the opposite.
     */
    public static boolean toggleTorch() {
        return toggleTorch(!isTorchActive());
    }
    public static boolean isTorchActive() {
        return lastUsedBackend != null && lastUsedBackend.isTorchActive();
    }
    public static void setCameraZoomLevel(final float level) {
        if (lastUsedBackend != null) lastUsedBackend.setCameraZoomLevel(level);
    }
    public static boolean isBarcodeScannerSupported() {
        return lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported();
    }
    /**
     * Start and stop are silently ignored when the current backend lacks barcode support.
     */
    public static void barcodeScannerStart(final BarCodeScannerFragment.Listener listener) {
        if (lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported())
            lastUsedBackend.barcodeScannerStart(listener);
    }
    public static void barcodeScannerStop() {
        if (lastUsedBackend != null && lastUsedBackend.barcodeScannerSupported())
            lastUsedBackend.barcodeScannerStop();
    }

    /**
     * Before initialization the request is dropped and the listener is never called.
     */
    public static void captureJPEGImage(final int width, final int height, final int quality,
                                        final FrameCaptureListener listener) {
        if (activityState >= StateInitialized) captureJPEGFrame(width, height, quality, listener);
    }


    /*
     * Backend switching
     */

    private static void switchBackend(final Runnable beCreator) {
        // Replaces only the Android slot. It remembers that backend's camera, pauses it if
        // started, stops rendering, destroys it and runs beCreator to put a new instance in the
        // slot. It then initializes the new instance, restarts rendering and reselects the same
        // camera number. The new instance is resumed only when it is the one in use.
        if (activityState < StateInitialized) return;

        final int visibility = surfaceView.getVisibility();
        surfaceView.setVisibility(View.GONE);

		/* Destroy and recreate the main backend while the surface is detached and rendering is stopped */
        nativeSetSurface(null);
        final int currCamera = deviceBackends[BackendAndroid].getActiveCamera();

        if (activityState >= StateStarted)
            deviceBackends[BackendAndroid].pause();
        nativeStopRenderer();

        deviceBackends[BackendAndroid].destroy(); // destroys current
        final boolean switchLastBackend = lastUsedBackend == deviceBackends[BackendAndroid];
        beCreator.run(); // switches the backend type
        // Without this rebinding, lastUsedBackend would still point at the destroyed instance.
        if (switchLastBackend) lastUsedBackend = deviceBackends[BackendAndroid];

        deviceBackends[BackendAndroid].setActivity(activity.get());
        deviceBackends[BackendAndroid].init();

        nativeStartRenderer();
        if (activityState >= StateStarted && switchLastBackend)
            deviceBackends[BackendAndroid].resume();
        deviceBackends[BackendAndroid].setActiveCamera(currCamera, null);

        surfaceView.setVisibility(visibility);
    }

    /**
     * Does nothing when the flag already matches. Enabling re-runs init (and resume, if started)
     * on the existing slot instance. Disabling pauses and then destroys it, depending on the
     * state, without replacing the slot or switching cameras.
     */
    public static void enableBackend(final int which, final boolean newState) {
        if (deviceBackendEnabled[which] == newState) return;

        deviceBackendEnabled[which] = newState;
        if (newState == true) {
            Log.e(TAG,"Enabling input backend " + which);

            if (activityState >= StateInitialized) {
                deviceBackends[which].setActivity(activity.get());
                deviceBackends[which].init();
            }
            if (activityState >= StateStarted)
                deviceBackends[which].resume();
        }
        else {
            Log.e(TAG,"Disabling input backend " + which);

            if (activityState >= StateStarted)
                deviceBackends[which].pause();
            if (activityState >= StateInitialized)
                deviceBackends[which].destroy();
        }
    }


    /**
     * Shared by every backend created here. Each callback forwards to the shared
     * PeerConnectionClient and does nothing when none exists.
     */
    private static final InputBackendListener backendListener = new InputBackendListener() {
        @Override
        public void onCameraPositionChanged(int position) {
            final PeerConnectionClient client;
            if ((client = PeerConnectionClient.getSharedInstance()) == null) return;
            final NativeVideoCapturer capturer;
            if ((capturer = client.getVideoCapturer()) != null)
                capturer.updateOrientation(position == CAMERA_FRONT ? 90 : 0);

            startVideoSource();
        }

        @Override
        public void onCameraOrientationChanged(int orientation) {

        }

        @Override
        public void onActiveDeviceRemoved() {
            /* The active device is gone, so switch to some other available input device. */
            if (activityState >= StateInitialized) {
                // Passes the current camera number without +1, so the search starts at the removed
                // device's position and moves on only if that position is no longer valid.
                cycleActiveCamera(lastUsedCamera_toBEIdx(), lastUsedCamera_toBECam(), null);
            }
        }

        @Override
        public void stopVideoSource() {
            final PeerConnectionClient client;
            if ((client = PeerConnectionClient.getSharedInstance()) == null) return;
            client.stopVideoSource();
        }

        @Override
        public void startVideoSource() {
            final PeerConnectionClient client;
            if ((client = PeerConnectionClient.getSharedInstance()) == null) return;
            client.startVideoSource();
            client.onInterfaceOrientationChanged();
        }
    };

    /*
     * AR tracking
     */
    public static boolean isARTrackingSupported() {
        return WikitudeBackend.isAvailable;
    }

    private static TrackingBackend activeARTracker = null;
    /**
     * Returns null before initialization. Otherwise it swaps a WikitudeBackend into the Android
     * slot and binds the tracker to that exact instance through the cast.
     */
    public static TrackingBackend startARTracking(final ARListener listener) {
        if (activityState < StateInitialized) return null;

        switchBackend(() -> deviceBackends[BackendAndroid] = new WikitudeBackend(backendListener));

        activeARTracker = new WikitudeTracker(listener, (WikitudeBackend) deviceBackends[BackendAndroid]);
        activeARTracker.startTracking();
        return activeARTracker;
    }

    /**
     * Clears activeARTracker whichever tracker is passed, then restores a plain AndroidBackend in
     * the Android slot.
     */
    public static void stopARTracking(final TrackingBackend trk) {
        trk.stopTracking();
        activeARTracker = null;

        switchBackend(() -> deviceBackends[BackendAndroid] = new AndroidBackend(backendListener));
    }


    /* Media player output goes into a single texture that the native renderer overlays over the camera image. */
    private static void onMediaTextureReady(int texName) {
        // Any previous surface and texture are released before the new texture name is wrapped, so
        // each texture name gets one Surface. This needs mediaPlayer to be non-null.
        if (mediaTexture != null) {
            if (mediaSurface != null) mediaSurface.release();
            mediaTexture.release();
        }
        mediaTexture = new SurfaceTexture(texName);
        mediaSurface = new Surface(mediaTexture);
        mediaPlayer.setSurface(mediaSurface);
        mediaPlayer.start();

        Log.e(TAG, "Created media surface");
    }

    /**
     * Returns null while no texture exists. Otherwise updateTexImage latches the newest video
     * frame, which must happen on the thread whose GL context owns the texture, and the 16 floats
     * returned are the texture's 4x4 transform.
     */
    private static float[] onMediaRenderFrame() {
        if (mediaTexture == null) return null;

        mediaTexture.updateTexImage();

        final float[] matrix = new float[16];
        mediaTexture.getTransformMatrix(matrix);
        return matrix;
    }

    private static MediaPlayer mediaPlayer = null;
    private static SurfaceTexture mediaTexture = null;
    private static Surface mediaSurface = null;


    /* Create/destroy/resume/pause the tracking overlay */
    public static void createTrackingOverlay() {
        // Runs on the UI thread and needs an activity to be set. Any existing player is stopped
        // and released before a looping one is created from the raw resource.
        activity.get().runOnUiThread(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(activity.get().getApplicationContext(), R.raw.init_ar);
            mediaPlayer.setLooping(true);
            Log.e(TAG, "EGL create mediaplayer");
            resumeTrackingOverlay(); // the player was just created, so resume directly
        });
    }

    public static void destroyTrackingOverlay() {
        // On the UI thread, the player is released and nulled first, so pauseTrackingOverlay then
        // only releases the texture and surface.
        activity.get().runOnUiThread(() -> {
            Log.e(TAG, "EGL destroy mediaplayer");

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            pauseTrackingOverlay();
        });
    }

    private static void resumeTrackingOverlay() {
        // Passes the player's video size to the native overlay; nothing happens without a player.
        if (mediaPlayer != null)
            nativeOverlayTextureInit(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), -1, -0xab);
    }

    private static void pauseTrackingOverlay() {
        if (mediaPlayer != null)
            mediaPlayer.pause();

        // The native overlay texture is released before the Java Surface and SurfaceTexture, and
        // both fields are nulled so onMediaRenderFrame returns null afterwards.
        if (mediaTexture != null) {
            nativeOverlayTextureRelease();
            if (mediaSurface != null) {
                mediaSurface.release();
                mediaSurface = null;
            }
            mediaTexture.release();
            mediaTexture = null;
        }
    }

}
