/*
 * Drives camera video and rendering through the Wikitude SDK as an input backend. setActivity must
 * come before init, and init before resume, pause, destroy or any camera call, because these use
 * the activity or the SDK instance that init creates. init does several things: it hooks the
 * preview surface callbacks to the render extension captured from the SDK constructor, configures
 * startup from pendingCamera, and registers native plugins from the library loaded in the static
 * block. Camera switches are asynchronous. setActiveCamera stores a pending position and a
 * one-shot listener, and cameraListener's open and error callbacks later resolve it and update
 * activeCamera (-1 none, 0 back, 1 front).
 */
package com.dorvano.client.video.backend;

import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.video.InputManager;
import com.wikitude.NativeStartupConfiguration;
import com.wikitude.WikitudeSDK;
import com.wikitude.camera.CameraManager;
import com.wikitude.camera.CameraManagerListener;
import com.wikitude.common.WikitudeError;
import com.wikitude.common.camera.CameraSettings;
import com.wikitude.common.rendering.RenderExtension;

import java.lang.ref.WeakReference;

/**
 * Input backend using the Wikitude SDK for video and tracking.
 * Requires the Wikitude native library and SDK to work.
 */
public class WikitudeBackend extends InputBackend {
    private static final String TAG = WikitudeBackend.class.getName();


    @SuppressWarnings("unused")
    public WikitudeBackend(InputBackendListener backendListener) {
        super(backendListener);
        // Field initializers, including pendingCamera, run right after super() returns, so the
        // logged value is already set here.
        Log.i(TAG, "construct() " + this.pendingCamera);
    }


    /**
     * Whether the native library could be loaded.
     */
    public static final boolean isAvailable;

    /**
     * Attempts to load the native Wikitude library.
     */
    static {
        // Catching Throwable turns a failed load, such as an UnsatisfiedLinkError, into
        // isAvailable being false instead of a failed class initialization; the local is needed
        // because the final field may be assigned only once.
        boolean b;
        try {
            System.loadLibrary("acty_wtp");
            b = true;
        } catch (Throwable e) {
            b = false;
        }
        isAvailable = b;
    }


    /**
     * Null until init and again after destroy; most methods dereference it without a check.
     */
    private WikitudeSDK wikitudeSDK = null;

    public WikitudeSDK getWikitudeSDK() {
        return this.wikitudeSDK;
    }


    /**
     * Assigned by the callback given to the WikitudeSDK constructor; init and resume dereference
     * it, so it must be set once onCreate has run.
     */
    private RenderExtension renderExtension = null;

    private native void nativeSetRenderExtension(RenderExtension ext);

    /**
     * Public so the tracker can report when instant tracking starts and stops.
     */
    public native void nativeSetTrackingStatus(boolean running);


    /**
     * A weak reference does not keep the activity alive; get() returns null once it has been
     * collected.
     */
    private WeakReference<AssistanceActivity> activity = null;

    /**
     * Sets the assistance activity this backend will be associated with.
     * Can only be set once.
     */
    @Override
    public void setActivity(AssistanceActivity activity) {
        Log.i(TAG, "setActivity()");
        // Any second call throws, even when it passes the same activity.
        if (this.activity != null) {
            throw new RuntimeException("WikitudeBackend doesn't support activity change :-/");
        }
        this.activity = new WeakReference<AssistanceActivity>(activity);
    }

    /**
     * Initializes the Wikitude SDK.
     * The backend must have an activity assigned using `setActivity()` when called.
     */
    @Override
    public void init() {
        Log.i(TAG, "init()");
        // The surface callbacks null-check the render extension, so registering before the SDK
        // exists is harmless.
        InputManager.getSurfaceView().getHolder().addCallback(this.previewSurfaceCallback);
        this.wikitudeSDK = new WikitudeSDK(renderExtension -> WikitudeBackend.this.renderExtension = renderExtension);
        NativeStartupConfiguration startupConfig = new NativeStartupConfiguration();
        startupConfig.setLicenseKey(AppFlavor.get().getWikitudeLicenseKey());
        startupConfig.setCameraPosition(this.pendingCamera);
        // Camera2 is used only on API 28 or later with more than one back camera; otherwise the
        // SDK uses its legacy camera path.
        startupConfig.setCamera2Enabled((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && InputManager.getBackCameraCount() > 1));
        startupConfig.setCameraResolution(CameraSettings.CameraResolution.AUTO);
        // Startup does not wait for a running camera; camera readiness arrives later through
        // cameraListener.onCameraOpen.
        startupConfig.setEnsureRunningCameraOnStartup(false);
        this.wikitudeSDK.onCreate(this.activity.get().getApplicationContext(), this.activity.get(), startupConfig);
        // Plugins come from the same native library loaded in the static block; a load failure is
        // only logged and init continues.
        this.wikitudeSDK.getPluginManager().registerNativePlugins("acty_wtp", "acty",
                e -> Log.e("InputManager", "Wikitude plugin failed to load: " + e.getMessage()));
        this.renderExtension.useSeparatedRenderAndLogicUpdates();
        this.wikitudeSDK.getCameraManager().setListener(this.cameraListener);
    }

    /**
     * Resumes the renderer and starts the video source.
     */
    @Override
    public void resume() {
        Log.i(TAG, "resume()");
        // The native side receives the extension before rendering resumes; pause clears it first,
        // in mirror order.
        nativeSetRenderExtension(this.renderExtension);
        this.wikitudeSDK.onResume();
        this.renderExtension.onResume();
        listener.startVideoSource();
    }

    /**
     * Pauses the renderer and stops the video source.
     */
    @Override
    public void pause() {
        Log.i(TAG, "pause()");
        nativeSetRenderExtension(null);
        this.renderExtension.onPause();
        this.wikitudeSDK.onPause();
        listener.stopVideoSource();
    }

    /**
     * Deinitializes the Wikitude SDK.
     */
    @Override
    public void destroy() {
        Log.i(TAG, "destroy()");
        // Removing the callback first keeps later surface events from reaching the extension
        // nulled just below.
        InputManager.getSurfaceView().getHolder().removeCallback(this.previewSurfaceCallback);
        this.renderExtension = null;
        this.wikitudeSDK.onDestroy();
        this.wikitudeSDK = null;
    }


    private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated()");
            // Surface events can arrive before init sets the extension or after destroy clears it,
            // so they are skipped then.
            if (WikitudeBackend.this.renderExtension != null) {
                WikitudeBackend.this.renderExtension.onSurfaceCreated(null, null);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged()");
            // Zero-sized surfaces are ignored, so the extension only sees real dimensions.
            if (WikitudeBackend.this.renderExtension != null && width != 0 && height != 0) {
                WikitudeBackend.this.renderExtension.onSurfaceChanged(null, width, height);
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed()");
        }
    };


    //-- Camera Management ----------------------------------------------------

    /**
     * The wikitude backend supports two cameras.
     */
    @Override
    public int getCameraCount() {
        // Fixed count: index 0 is the back camera and 1 the front; setActiveCamera rejects
        // anything outside 0..1.
        return 2;
    }

    // -1: no camera, 0: back camera, 1: front camera
    private int activeCamera = -1;
    /**
     * Seeds the startup camera from InputManager: 1 gives FRONT, any other value BACK.
     */
    private CameraSettings.CameraPosition pendingCamera = (InputManager.getActiveOrPendingCamera() == 1) ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;
    private InputManager.CameraChangeListener cameraChangeListener = null;

    /**
     * Returns the currently active camera.
     */
    @Override
    public int getActiveCamera() {
        return this.activeCamera;
    }

    /**
     * Switches the active camera.
     * Asynchronous operation - use the listener to get notified.
     */
    @Override
    public void setActiveCamera(int _index, InputManager.CameraChangeListener _cameraChangeListener) {
        // Example: activeCamera is 0 and index 1 is requested. The video source stops, the native
        // side hears the close, pendingCamera becomes FRONT and the listener is stored until
        // onCameraOpen reports 1. If index 0 is requested while 0 is already active, the listener
        // is called at once with 0 and no error. If index 5 is requested, it gets the current
        // index and "Invalid camera requested".
        String error = null;
        if (_index < 0 || _index >= getCameraCount()) {
            error = "Invalid camera requested";
        }

        if (_index != this.activeCamera && error == null) {
            listener.stopVideoSource();
            if (this.activeCamera != -1) {
                nativeCameraClosed();
            }

            this.pendingCamera = (_index == 1) ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK;
            this.cameraChangeListener = _cameraChangeListener;
            this.wikitudeSDK.getCameraManager().setCameraPosition(this.pendingCamera);
        } else if (_cameraChangeListener != null) {
            _cameraChangeListener.onCameraChange(this.activeCamera, error);
        }
    }

    /**
     * Reconfigure the stream when the output or quality settings have changed.
     */
    @Override
    public void reconfigureStream() {}

    /**
     * Enables or disables the torch.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean toggleTorch(boolean enable) {
        // Returns true without any camera check when the torch already matches the request.
        boolean _wasActive = isTorchActive();
        if (_wasActive == enable) {
            return true;
        }

        // Only the back camera (index 0) may switch the torch.
        if (this.activeCamera != 0) {
            Log.w(TAG, "toggleTorch() failed: invalid camera in use");
            return false;
        } else {
            try {
                CameraManager camera = this.wikitudeSDK.getCameraManager();
                if (enable) {
                    camera.enableCameraFlashLight();
                } else {
                    camera.disableCameraFlashLight();
                }
                // Success means the SDK reports the requested state afterwards; any exception also
                // yields false.
                return (enable == camera.isCameraFlashLightEnabled());
            } catch (Throwable t) {
                Log.w(TAG, "toggleTorch() failed: " + t.toString());
                return false;
            }
        }
    }

    /**
     * Returns the current on/off state of the torch.
     */
    @Override
    public boolean isTorchActive() {
        return this.wikitudeSDK.getCameraManager().isCameraFlashLightEnabled();
    }

    public void setCameraZoomRatio(float ratio) {
        if (this.activeCamera == -1) {
            return;
        }
        CameraManager camera = this.wikitudeSDK.getCameraManager();

        // Maps the ratio linearly from 1x to the maximum zoom. Example: with a max of 8 and a
        // ratio of 0.5, the result is 1 + 0.5 × 7 = 4.5x. The ratio is not clamped.
        float desiredZoom = 1F + ratio * (camera.getMaxZoomLevel() - 1F);
        Log.i(TAG, "Setting zoom factor to '" + desiredZoom + "x'.");

        camera.setZoomLevel(desiredZoom);
    }


    /**
     * Sets the desired zoom level.
     */
    @Override
    public void setCameraZoomLevel(float zoomLevel) {
        // No zoom is applied until a camera has opened.
        if (this.activeCamera == -1) {
            return;
        }
        CameraManager camera = this.wikitudeSDK.getCameraManager();
        Log.i(TAG, "Setting zoom factor to '" + zoomLevel + "x'.");

        camera.setZoomLevel(zoomLevel);
    }


    private final CameraManagerListener cameraListener = new CameraManagerListener() {
        @Override
        public void onCameraOpen() {
            // The open camera's index is derived from pendingCamera. The backend listener always
            // hears it, while the change listener fires once and is then cleared.
            WikitudeBackend.this.activeCamera = (WikitudeBackend.this.pendingCamera == CameraSettings.CameraPosition.FRONT) ? 1 : 0;
            Log.i(TAG, "onCameraOpen() " + WikitudeBackend.this.activeCamera);
            WikitudeBackend.this.listener.onCameraPositionChanged(WikitudeBackend.this.activeCamera);
            if (WikitudeBackend.this.cameraChangeListener == null) {
                return;
            }
            WikitudeBackend.this.cameraChangeListener.onCameraChange(WikitudeBackend.this.activeCamera, null);
            WikitudeBackend.this.cameraChangeListener = null;
        }

        @Override
        public void onCameraReleased() {
            // activeCamera is reset to -1 only when the release happens during a switch. Example:
            // with activeCamera 0 and pendingCamera FRONT (1), it becomes -1. When both agree, the
            // index is kept.
            if (((WikitudeBackend.this.pendingCamera == CameraSettings.CameraPosition.FRONT) ? 1 : 0) != WikitudeBackend.this.activeCamera) {
                Log.i(TAG, "onCameraReleased() " + WikitudeBackend.this.activeCamera);
                WikitudeBackend.this.activeCamera = -1;
            } else {
                Log.i(TAG, "onCameraReleased() ???");
            }
        }

        @Override
        public void onError(WikitudeError e) {
            Log.i(TAG, "onCameraError() " + WikitudeBackend.this.pendingCamera);
            if (WikitudeBackend.this.cameraChangeListener == null) {
                return;
            }
            // Reports the previous activeCamera together with the SDK error text, then clears the
            // one-shot listener.
            WikitudeBackend.this.cameraChangeListener.onCameraChange(WikitudeBackend.this.activeCamera, e.getDescription());
            WikitudeBackend.this.cameraChangeListener = null;
        }
    };

    /**
     * Called by setActiveCamera before changing position whenever a camera was open.
     */
    private native void nativeCameraClosed();

}
