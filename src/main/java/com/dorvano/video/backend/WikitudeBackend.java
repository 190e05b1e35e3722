/*
 * Runs the camera through the Wikitude SDK as an InputBackend, paired with a native plugin library
 * loaded at class init. The code needs this order: setRenderExtension, then init, which builds the
 * SDK, registers the native plugins and hooks the camera listener, then resume and pause around
 * the visible period, and destroy last. Camera switches are asynchronous: setActiveCamera records
 * pendingCamera and a one-shot CameraChangeListener, and the SDK callbacks in cameraListener later
 * set activeCamera and notify it. WikitudeTracker and WikitudeTrackerListener reach the private
 * state through the static helpers, and tracking changes are forwarded to native code.
 */
package com.dorvano.video.backend;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.roots.AppContext;
import com.dorvano.video.ArListener;
import com.dorvano.video.CameraChangeListener;
import com.dorvano.video.InputBackend;
import com.dorvano.video.InputManager;
import com.wikitude.NativeStartupConfiguration;
import com.wikitude.WikitudeSDK;
import com.wikitude.camera.CameraManager;
import com.wikitude.camera.CameraManagerListener;
import com.wikitude.common.WikitudeError;
import com.wikitude.common.camera.CameraSettings;
import com.wikitude.common.rendering.RenderExtension;

import java.util.Arrays;

public class WikitudeBackend
        extends InputBackend {
    /**
     * False when loading the native library threw anything in the static block; the native methods
     * below cannot work without it.
     */
    public static final boolean isAvailable;
    private static final String LOGTAG = "WikitudeBackend";
    /**
     * When non-null, init skips the SDK camera setup and listener, and the value becomes the
     * identifier passed to registerNativePlugins.
     */
    protected String externalCameraIdentifier = null;
    private WikitudeSDK wikitudeSDK = null;
    protected RenderExtension renderExtension = null;
    /**
     * SDK camera callbacks; they turn pendingCamera into activeCamera and deliver the result to
     * cameraChangeListener once.
     */
    private final CameraManagerListener cameraListener = new CameraManagerListener() {

        @Override
        public void onCameraOpen() {
            // The index follows the position that was requested: FRONT gives 1, BACK gives 0.
            activeCamera = (WikitudeBackend.this.pendingCamera == CameraSettings.CameraPosition.FRONT) ? 1 : 0;
            Log.i("WikitudeBackend", "onCameraOpen() " + activeCamera);
            InputBackend.onCameraPositionChanged(activeCamera);
            // The listener is one-shot, so it is cleared after the call and later callbacks notify
            // no one until setActiveCamera stores a new one.
            if (cameraChangeListener == null) return;
            cameraChangeListener.onCameraChanged(activeCamera, null);
            cameraChangeListener = null;
        }

        @Override
        public void onCameraReleased() {
            // A release while activeCamera is already -1 is only logged; otherwise resetting to -1
            // also ends the wait loop in destroy.
            if (activeCamera != -1) {
                Log.i("WikitudeBackend", "onCameraReleased() " + activeCamera);
                activeCamera = -1;
                return;
            }
            Log.i("WikitudeBackend", "onCameraReleased() ???");
        }

        @Override
        public void onError(WikitudeError error) {
            // On error activeCamera is left unchanged, so the listener gets the camera still in
            // use together with the SDK's error description.
            Log.i("WikitudeBackend", "onCameraError() " + WikitudeBackend.this.pendingCamera);
            if (cameraChangeListener == null) return;
            cameraChangeListener.onCameraChanged(activeCamera, error.getDescription());
            cameraChangeListener = null;
        }
    };
    /**
     * -1 while no camera is open, 0 for the back camera, 1 for the front camera.
     */
    protected int activeCamera = -1;
    private int pendingCameraExt = -1;
    private CameraSettings.CameraPosition pendingCamera;
    /**
     * Set only by setActiveCamera and cleared after its first notification.
     */
    private CameraChangeListener cameraChangeListener = null;
    private InputBackendTracker tracker = null;
    private ArListener arListener = null;

    public WikitudeBackend() {
        // Accepts the device when any supported ABI starts with "arm" and picks the front camera
        // only when InputManager reports camera 1; otherwise the constructor throws and lists all
        // ABIs.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                pendingCamera = (InputManager.getActiveOrPendingCamera() == 1) ?
                        CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;
                Log.i(LOGTAG, "construct() " + pendingCamera);
                return;
            }
        }
        throw new RuntimeException("Wikitude doesn't support available CPU ABIs: " + Arrays.toString(Build.SUPPORTED_ABIS));
    }


    /**
     * Logs and then always throws, so a plugin load failure stops the caller.
     */
    public static void throwPluginLoadFailure(WikitudeError error) {
        Log.e(LOGTAG, "Wikitude plugin failed to load: " + error.getMessage());
        throw new RuntimeException("Wikitude plugin failed to load: " + error.getMessage());
    } // throwPluginLoadFailure()


    /**
     * Replays surface creation before the size change with null GL arguments; renderExtension must
     * already be set or this throws NullPointerException.
     */
    public static void resizeRenderSurface(WikitudeBackend backend, int width, int height) {
        backend.renderExtension.onSurfaceCreated(null, null);
        backend.renderExtension.onSurfaceChanged(null, width, height);
    } // resizeRenderSurface()


    public static void setRenderExtension(WikitudeBackend backend, RenderExtension extension) {
        backend.renderExtension = extension;
    } // setRenderExtension()


    private void cameraNotifyCallback(String error) {
        if (cameraChangeListener == null) return;
        cameraChangeListener.onCameraChanged(activeCamera, error);
        cameraChangeListener = null;
    } // cameraNotifyCallback()


    /**
     * These static helpers take the backend as a parameter so WikitudeTracker and
     * WikitudeTrackerListener can read or reset its private state.
     */
    public static CameraChangeListener getCameraChangeListener(WikitudeBackend backend) {
        return backend.cameraChangeListener;
    } // getCameraChangeListener()


    public static CameraSettings.CameraPosition getPendingCamera(WikitudeBackend backend) {
        return backend.pendingCamera;
    } // getPendingCamera()


    public static InputBackendTracker getTracker(WikitudeBackend backend) {
        return backend.tracker;
    } // getTracker()


    public static WikitudeSDK getWikitudeSDK(WikitudeBackend backend) {
        return backend.wikitudeSDK;
    } // getWikitudeSDK()


    public static void clearArListener(WikitudeBackend backend) {
        backend.arListener = null;
    } // clearArListener()


    public static void clearCameraChangeListener(WikitudeBackend backend) {
        backend.cameraChangeListener = null;
    } // clearCameraChangeListener()


    public static void setTracking(WikitudeBackend backend, InputBackendTracker tracker) {
        backend.nativeSetTracking(tracker);
    } // setTracking()


    public static void setTrackingLost(WikitudeBackend backend, boolean lost) {
        backend.nativeSetTrackingLost(lost);
    } // setTrackingLost()


    public static void immerseNative(WikitudeBackend backend, long handler, boolean result, float x, float y, float z) {
        backend.onNativeImmerse(handler, result, x, y, z);
    } // immerseNative()


    private void onCameraResolution(int width, int height) {
        // Hands the size to a CustomerActivityTask of kind 0 on the UI thread; activity must still
        // hold a live activity here.
        activity.get().runOnUiThread(new CustomerActivityTask(this, width, height, 0));
    } // onCameraResolution()


    @Override
    public InputBackendTracker createTracker(ArListener listener) {
        // The tracker created here is the one getTracker returns, which
        // WikitudeTracker.startTracking later passes to nativeSetTracking.
        arListener = listener;
        tracker = new WikitudeTracker(this, listener);
        return tracker;
    }


    @Override
    public void destroy() {
        Log.i(LOGTAG, "destroy()");
        // Spins with Thread.yield until onCameraReleased resets activeCamera to -1 or 3000 ms
        // pass, then tears down the SDK either way.
        if (activeCamera != -1) {
            Log.i(LOGTAG, "waiting for camera release");
            long timeout = System.currentTimeMillis() + 3000L;
            while (activeCamera != -1 && (timeout >= System.currentTimeMillis())) {
                Thread.yield();
            }
        }

        renderExtension = null;
        // init must have run, since wikitudeSDK is dereferenced without a null check.
        wikitudeSDK.onDestroy();
        wikitudeSDK = null;
    }


    @Override
    public int getActiveCamera() {
        return activeCamera;
    }


    @Override
    public int getCameraCount() {
        // Fixed at two: index 0 is the back camera and index 1 the front camera, matching the
        // mapping in setActiveCamera and onCameraOpen.
        return 2;
    }


    @Override
    public void init() {
        Log.i(LOGTAG, "init()");
        wikitudeSDK = new WikitudeSDK(new WeakActivityBlock(this));
        final NativeStartupConfiguration startupConfiguration = new NativeStartupConfiguration();
        // The activity and app lookups are still performed; the license key itself is fixed.
        ((CallActivity) activity.get()).getClass();
        AppContext.getInstance();
        AppConstantsProvider.getInstance().getClass();
        startupConfiguration.setLicenseKey("YOUR_WIKITUDE_LICENSE_KEY");
        // Camera position, Camera2 and resolution are configured only when the SDK drives its own
        // camera.
        if (externalCameraIdentifier == null) {
            startupConfiguration.setCameraPosition(pendingCamera);
            boolean useCamera2 = false;
            // Camera2 is enabled only on API 28 or later and only when InputManager reports more
            // than one back camera.
            if (Build.VERSION.SDK_INT >= 28) {
                useCamera2 = (InputManager.getBackCameraCount() > 1);
            }
            startupConfiguration.setCamera2Enabled(useCamera2);
            startupConfiguration.setCameraResolution(CameraSettings.CameraResolution.HD_1280x720);
        }
        startupConfiguration.setEnsureRunningCameraOnStartup(false);
        wikitudeSDK.onCreate(activity.get().getApplicationContext(), activity.get(), startupConfiguration);
        // The plugin is registered under externalCameraIdentifier when one is set, otherwise under
        // the fixed "acty" identifier.
        wikitudeSDK.getPluginManager().registerNativePlugins(
                "wikitude_plugin", (! (externalCameraIdentifier == null)) ? externalCameraIdentifier:"acty",
                new MultiRoleHandler(15));
        // Dereferences renderExtension, so setRenderExtension must be called before init.
        renderExtension.useSeparatedRenderAndLogicUpdates();
        if (externalCameraIdentifier == null) {
            wikitudeSDK.getCameraManager().setListener(cameraListener);
        }
    } // init()


    @Override
    public boolean isTorchActive() {
        return wikitudeSDK.getCameraManager().isCameraFlashLightEnabled();
    }


    @Override
    public void pause() {
        Log.i(LOGTAG, "pause()");
        // Both checks let pause run after destroy or before init; the native side is stopped in
        // every case.
        if (renderExtension != null) {
            renderExtension.onPause();
        }
        if (wikitudeSDK != null) {
            wikitudeSDK.onPause();
        }
        // The native render extension is dropped before nativeStop, the reverse of the order in
        // resume.
        nativeSetRenderExtension(null);
        nativeStop();
    }


    @Override
    public void reconfigureStream() {
    }


    @Override
    public void resume() {
        Log.i(LOGTAG, "resume()");
        // Native code starts first and gets the render extension before the SDK and extension
        // resume; unlike pause there are no null checks, so init must have run.
        nativeStart();
        nativeSetRenderExtension(renderExtension);
        wikitudeSDK.onResume();
        renderExtension.onResume();
    }


    @Override
    public void setActiveCamera(int index, CameraChangeListener listener) {
        String error = null;
        // Valid indices are 0 and 1; for example index 2 records "Invalid camera requested" and
        // skips the switch.
        if ((index < 0) || (index >= getCameraCount())) {
            error = "Invalid camera requested";
        }
        int curActiveCamera = activeCamera;
        // A valid request for a different camera switches asynchronously: the listener is stored
        // and answered later by cameraListener, not here.
        if ((index != curActiveCamera) && (error == null)) {
            InputBackend.stopVideoSource();
            // Native code is told the old camera is closed only when one was actually open.
            if (activeCamera != -1) {
                nativeCameraClosed();
            }
            pendingCamera = (index == 1) ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;
            cameraChangeListener = listener;
            wikitudeSDK.getCameraManager().setCameraPosition(pendingCamera);
            return;
        }
        // Reached for an invalid index or the camera already active; the listener is answered at
        // once with the current camera and the error, which is null in the second case.
        if (listener != null) {
            listener.onCameraChanged(curActiveCamera, error);
        }
    }


    @Override
    public Activity setActivity(Activity newActivity) {
        Activity activity = super.setActivity(newActivity);
        // Throws when the base class returns a non-null activity different from newActivity.
        if ((activity != newActivity) && (activity != null)) {
            throw new RuntimeException("WikitudeBackend doesn't support activity change :-/");
        }
        return activity;
    }


    @Override
    public void setCameraZoomLevel(float level) {
        Log.i(LOGTAG, "Setting zoom factor to '" + level + "x'.");
        // Maps level to a 0..1 ratio: level 1 gives 0 and level 5 gives 1, so 3x becomes 0.5.
        setCameraZoomRatio((level - 1.0f) / 4.0f);
    }


    public void setCameraZoomRatio(float ratio) {
        // Does nothing while no camera is open.
        if (activeCamera == -1) return;
        CameraManager manager = wikitudeSDK.getCameraManager();
        // Interpolates between 1x and the camera maximum, e.g. ratio 0.5 with a maximum of 8 gives
        // 4.5x.
        float max = (manager.getMaxZoomLevel() - 1.0f) * ratio + 1.0f;
        Log.i(LOGTAG, "Setting zoom level to " + max + "x - max:" + manager.getMaxZoomLevel());
        manager.setZoomLevel(max);
    }


    @Override
    public boolean toggleTorch(boolean newState) {
        // Reports success at once when the flash is already in the requested state, even on the
        // front camera.
        if (isTorchActive() == newState) return true;
        // The flash is switched only on the back camera (index 0).
        if (activeCamera != 0) {
            Log.w(LOGTAG, "toggleTorch() failed: invalid camera in use");
            return false;
        }
        try {
            CameraManager cameraManager = wikitudeSDK.getCameraManager();
            if (newState) cameraManager.enableCameraFlashLight();
            else cameraManager.disableCameraFlashLight();
            // Success means the flash state read back matches the request; any Throwable from the
            // SDK yields false instead.
            return (newState == cameraManager.isCameraFlashLightEnabled());
        } catch (Throwable error) {
            Log.w(LOGTAG, "toggleTorch() failed: " + error);
            return false;
        }
    }


    private native void nativeCameraChanged();
    private native void nativeCameraClosed();
    public native void nativeUpdateSensors(float axg, float ayg, float azg, float axa, float aya, float aza);
    private native void nativeSetRenderExtension(RenderExtension extension);
    private native void onNativeImmerse(long a, boolean b, float x, float y, float z);
    private native void nativeSetTracking(InputBackendTracker tracker);
    private native void nativeSetTrackingLost(boolean b);
    private native void nativeStart();
    private native void nativeStop();


    static {
        // Any Throwable, including UnsatisfiedLinkError, is caught so that class loading still
        // succeeds and isAvailable reports the result.
        boolean loaded;
        try {
            System.loadLibrary("wikitude_plugin");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
        isAvailable = loaded;
    }
}
