/*
 * Drives an Android camera through the camera2 API and feeds its preview frames to native code
 * through an ImageReader, with a second reader for single still captures. Public calls such as
 * resume, pause, setActiveCamera and reconfigureStream post work to a private HandlerThread and,
 * for opening and closing, spin-wait up to 3 seconds on the volatile cameraOpening and
 * activeCameraDevice fields. Opening a camera flows through cameraOpen, onOpened (which picks
 * sizes via updateCameraCharacteristics), initCameraRendering and onConfigured, ending in
 * startCaptureSession's repeating request. Torch and zoom changes only set fields and then rebuild
 * the repeating request. Rotation and aspect-ratio scaling are pushed to native code whenever the
 * camera, device orientation or preview surface size changes.
 */
package com.dorvano.client.video.backend;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.Smartglasses;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.video.InputManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class AndroidBackend extends InputBackend {
    private static final String TAG = AndroidBackend.class.getCanonicalName();

    /**
     * Static, so the last activity passed to setActivity is shared by every instance; a weak
     * reference lets the activity be collected.
     */
    private static WeakReference<AssistanceActivity> activity;

    private CameraManager          cameraManager  = null;
    private String                 cameraIdFront  = null;
    private String                 cameraIdBack   = null;
    /**
     * Volatile because waitCameraClose polls it from the caller's thread while the camera thread
     * clears it in onClosed.
     */
    private volatile CameraDevice  activeCameraDevice  = null;
    /**
     * Counts at most one back and one front camera, so it never exceeds 2.
     */
    private int                    cameraCount = 0;
    private boolean                torchActive = false;

    // Frame reader is handed to native code, image reader receives still captures:
    private ImageReader            frameReader = null;
    /**
     * Zero when neither YUV_420_888 nor NV21 is supported (firstFormat returns 0).
     */
    private int                    frameFormat;
    private ImageReader            imageReader = null;
    private int                    imageFormat;

    private CameraCaptureSession   captureSession = null;
    private CaptureRequest         lastRepeatingRequest = null;
    private boolean                backendActive = false;

    private int                    displayWidth = 0;
    private int                    displayHeight = 0;
    /**
     * Snapshot of the stream pixel count used for frame size selection; reconfigureStream compares
     * against it to decide whether a rebuild is needed.
     */
    private int                    requestedPixelCount = 0;
    private int                    requestedFPS = 0;
    private int                    frameWidth   = 0;
    private int                    frameHeight  = 0;
    private int                    imageWidth   = 0;
    private int                    imageHeight  = 0;
    private int                    imageCount   = 0;
    private boolean                cameraFlashAvailable = false;
    /**
     * Digital zoom factor, 1.0 meaning no crop; reset to 1.0 whenever a camera opens or the camera
     * is switched.
     */
    private float                  cameraZoomLevel = 1.0f;
    private float                  cameraMaxZoomLevel  = 1.0f;
    /**
     * Sensor active array; null disables cropping in both capture request builders.
     */
    private Rect                   cameraZoomRect      = null;

    /**
     * Starts at -1 so the first orientation reading always counts as a change.
     */
    private int                    sensorRotation = -1;
    private int                    surfaceRotation = 0;
    /**
     * Either 90 or 180 degrees, derived in init from how the display's natural size relates to its
     * current rotation.
     */
    private int                    naturalRotation = 0;

    /**
     * Set after openCamera is issued and cleared in every state callback, so waitCameraOpen
     * returns once the open has resolved either way.
     */
    private volatile boolean cameraOpening = false;
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // A camera that finishes opening after pause or destroy is closed at once and never
            // becomes the active device.
            if (!backendActive) {
                Log.i(TAG, "onOpened() camera " + camera.getId() + " - closing as backend is inactive");
                camera.close();
                cameraOpening = false;
                return;
            }

            activeCameraDevice = camera;
            // The camera index requested by setActiveCamera only becomes the reported active
            // camera here, once the device is really open.
            activeCamera = pendingCamera;
            cameraZoomLevel = 1.0f;
            torchActive = false;
            updateCameraCharacteristics();

            boolean front = (activeCamera == 1);
            // Rotation example: naturalRotation 90, back camera (adds 180), surfaceRotation 90
            // gives (90 + 180 + 90) % 360 = 0; the front camera adds nothing.
            nativeCameraChanged(front, (naturalRotation + (front ? 0 : 180) + surfaceRotation) % 360);
            listener.onCameraPositionChanged(activeCamera);
            Log.i(TAG, "onOpened() camera " + camera.getId());
            cameraHandler.removeCallbacks(AndroidBackend.this::initCameraRendering);
            // Capture session setup is queued rather than run inline; initCameraRendering itself
            // returns early if a reader and session already exist.
            cameraHandler.post(AndroidBackend.this::initCameraRendering);

            listener.startVideoSource();
            // Reports success to a pending setActiveCamera caller; cameraNotifyCallback clears the
            // listener so it fires only once.
            cameraNotifyCallback(null);
            cameraOpening = false;
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            // Only the active device's close clears state, so closing a stale device, such as the
            // one rejected in onOpened, leaves the current camera untouched.
            if (activeCameraDevice == null || !activeCameraDevice.getId().equals(camera.getId())) return;

            cameraHandler.removeCallbacks(AndroidBackend.this::initCameraRendering);
            Log.i(TAG, "onClosed() camera " + camera.getId());
            // Clearing this is what ends waitCameraClose's spin, so callers waiting on a close
            // return only after the device reports closed.
            activeCameraDevice = null;
            activeCamera = -1;
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.w(TAG, "onDisconnected() camera " + camera.getId());

            // The error is reported before closing, while activeCamera still holds the
            // disconnected camera's index.
            cameraNotifyCallback("Camera disconnected");
            if (activeCameraDevice != null && activeCameraDevice.getId().equals(camera.getId())) {
                cameraClose();
            } else {
                camera.close();
            }
            cameraOpening = false;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.w(TAG, "onError() camera " + camera.getId() + ": " + error);
            cameraNotifyCallback("Code " + error);

            cameraOpening = false;
            if (activeCameraDevice != null) {
                // Close and reopen run as one posted task so the reopen is scheduled after the
                // close; the 100 ms delay gives the device time to settle before cameraOpen
                // retries.
                cameraHandler.post(() -> {
                    cameraClose();

                    if (usedCameraId != null) {
                        // Try to open the camera again:
                        cameraHandler.removeCallbacks(cameraOpenTask);
                        cameraHandler.postDelayed(cameraOpenTask, 100);
                    }
                });
            }
        }
    };

    /**
     * Any camera appearing or disappearing rebuilds the front/back id table, which cameraOpen
     * checks before opening.
     */
    private final CameraManager.AvailabilityCallback cameraAvailabilityCallback = new CameraManager.AvailabilityCallback() {
        @Override
        public void onCameraAvailable(@NonNull String cameraId) {
            Log.i(TAG, "onCameraAvailable() camera " + cameraId + " - updateCameraList()");
            updateCameraList();
        }

        @Override
        public void onCameraUnavailable(@NonNull String cameraId) {
            Log.i(TAG, "onCameraUnavailable() camera " + cameraId + " - updateCameraList()");
            updateCameraList();
        }
    };

    private final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            // Size updates run on the camera thread so they are ordered with reader setup, which
            // also reads the frame size and calls notifySurfaceScaling.
            cameraHandler.post(() -> {
                displayWidth = width;
                displayHeight = height;
                notifySurfaceScaling();
            });
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        }
    };

    private OrientationEventListener orientationListener = null;
    /**
     * Also used as the lock object guarding imageCount.
     */
    private final CameraCaptureSession.StateCallback captureCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.i(TAG, "initCameraRendering() - createCaptureSession() configured");
            startCaptureSession(session);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.e(TAG, "initCameraRendering() - createCaptureSession() failed for some reason");
        }
    };

    /**
     * The camera id that cameraOpen targets; stays null until setActiveCamera succeeds once, so
     * resume opens nothing before that.
     */
    private String                        usedCameraId = null;
    /**
     * Index of the open camera: 1 means front, any other valid index means back, and -1 means none
     * is open.
     */
    private int                           activeCamera = -1;
    /**
     * Camera index to adopt as activeCamera when the next open completes.
     */
    private int                           pendingCamera = 1;
    /**
     * One-shot listener for the outcome of the last setActiveCamera call.
     */
    private InputManager.CameraChangeListener mCameraChangeListener = null;

    private final HandlerThread           cameraThread = new HandlerThread("AndroidBackend");
    private final Handler                 cameraHandler;
    /**
     * Held as one instance so removeCallbacks can drop an already queued open before a new one is
     * posted.
     */
    private final Runnable                cameraOpenTask = this::cameraOpen;

    /**
     * Rebuilds the front/back id table from scratch, keeping the first front camera and, for the
     * back, the first one unless a later one has a flash and the current pick does not. Example:
     * back cameras A (no flash) then B (flash) select B, but A (flash) then B (flash) keep A.
     */
    private void updateCameraList() {
        cameraIdFront = null;
        cameraIdBack = null;
        cameraCount = 0;

        boolean backFlashAvailable = false;
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                try {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    switch (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)) {
                        case CameraCharacteristics.LENS_FACING_BACK:
                            // Counted only on the first back camera, so several back lenses still
                            // add one to cameraCount.
                            if (cameraIdBack == null) cameraCount++;
                            if (cameraIdBack == null || (!backFlashAvailable && flashAvailable)) {
                                cameraIdBack = cameraId;
                                backFlashAvailable = flashAvailable;
                            }
                            break;

                        case CameraCharacteristics.LENS_FACING_FRONT:
                            if (cameraIdFront == null) {
                                cameraCount++;
                                cameraIdFront = cameraId;
                            }
                            break;

                        default:
                            // ignore camera
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "updateCameraList() getCameraCharacteristics failed", e);
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "updateCameraList() failed", e);
        }
    }

    public AndroidBackend(InputBackendListener listener) {
        super(listener);

        // The thread must be started before its looper exists, so the handler can only be built
        // after start().
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    @Override
    public void setActivity(AssistanceActivity assistanceActivity) {
        Log.i(TAG, "setActivity()");
        activity = new WeakReference<>(assistanceActivity);

        // Recomputes the camera rotation when the device turns far enough to change the display
        // rotation; it only does work while the backend is active.
        orientationListener = new OrientationEventListener(assistanceActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!backendActive) return;

                // Orientation is in degrees (0..359)
                // Round to nearest 90 degree and make it devisable by 90
                int newSensorRotation = (Math.round((orientation + 360f) / 90f) * 90) % 360;
                if (sensorRotation != newSensorRotation) {
                    // Display.getRotation() returns 0 to 3 quarter turns, so multiplying by 90
                    // gives degrees.
                    int newSurfaceRotation = activity.get().getWindowManager().getDefaultDisplay().getRotation() * 90;
                    // Both stored rotations are updated only when the display rotation has also
                    // changed, so a sensor change alone is re-evaluated on the next reading.
                    if (newSurfaceRotation != surfaceRotation) {
                        sensorRotation = newSensorRotation;
                        surfaceRotation = newSurfaceRotation;

                        boolean front = (activeCamera == 1);
                        nativeCameraChanged(front, (naturalRotation + (front ? 0 : 180) + surfaceRotation) % 360);
                    }
                }
            }
        };
    }

    /**
     * Must run after setActivity, since it reads the display and the camera service through the
     * stored activity.
     */
    @Override
    public void init() {
        Display display = activity.get().getWindowManager().getDefaultDisplay();

        Point naturalSize = new Point();
        display.getRealSize(naturalSize);
        boolean naturalRotationPortrait = (display.getRotation() % 2 == 0);
        boolean naturalSizePortrait = naturalSize.x <= naturalSize.y;
        // Example: at rotation 0 on a 1080x2340 display both checks say portrait, giving 90; if
        // they disagree, as on a device whose natural size is landscape, it gives 180.
        naturalRotation = ((naturalRotationPortrait != naturalSizePortrait) ? 180 : 90);

        surfaceRotation = display.getRotation() * 90;

        cameraManager = (CameraManager)activity.get().getSystemService(Context.CAMERA_SERVICE);
        // A null handler delivers availability callbacks on the calling thread's looper.
        cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null);
        InputManager.getSurfaceView().getHolder().addCallback(previewSurfaceCallback);
        // Fills the front/back id table once, since availability callbacks may not fire
        // immediately.
        updateCameraList();
    }

    private native void nativeCameraChanged(boolean front, int rotation);

    private native void nativeCameraClosed();

    private native void nativeSetImageReader(ImageReader reader);

    private native void nativeCameraScalingChanged(float scaleX, float scaleY);

    private native void nativeStart();

    private native void nativeStop();

    /**
     * Tells native code how much to stretch the frame on each axis so it covers the preview
     * surface; one factor is always 1 and the other is at least 1. Example: frame 640x480 (ratio
     * 1.333) on a 1920x1080 surface (1.778) gives scaleX 1 and scaleY 1.333.
     */
    private void notifySurfaceScaling() {
        // Skips until both the frame size and the surface size are known, which also avoids
        // dividing by zero.
        if (frameHeight == 0 || displayHeight == 0) return;

        float frameAspectRatio = frameWidth / (float)frameHeight;
        float displayAspectRatio = displayWidth / (float)displayHeight;
        nativeCameraScalingChanged(
            Math.max(1.0f, frameAspectRatio / displayAspectRatio),
            Math.max(1.0f, displayAspectRatio / frameAspectRatio));
    }

    /**
     * Builds the preview repeating request from the current torch and zoom fields and starts it on
     * the given session; torch and zoom changes re-run this to apply new values.
     */
    private void startCaptureSession(CameraCaptureSession session) {
        try {
            // Any captures in flight on the previous session are aborted before it is replaced.
            if (captureSession != null) captureSession.abortCaptures();

            if (activeCameraDevice == null) {
                Log.i(TAG, "initCameraRendering() - createCaptureRequest() ignored - no active device");
                return;
            }

            captureSession = session;
            final CaptureRequest.Builder capRequest = activeCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            capRequest.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

            if (cameraFlashAvailable) {
                capRequest.set(CaptureRequest.FLASH_MODE, (torchActive ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF));
            }

            if (cameraZoomRect != null) {
                // Example: a 4000x3000 active array at zoom 2 gives arScale 0.25, insetting 1000
                // and 750 pixels on each side to a centered 2000x1500 crop; zoom 1 gives arScale 0
                // and the full array.
                float arScale = (1.0f - (1.0f / cameraZoomLevel)) / 2.0f;
                Rect arZoom = new Rect(cameraZoomRect);
                arZoom.inset((int)(cameraZoomRect.width() * arScale), (int)(cameraZoomRect.height() * arScale));
                capRequest.set(CaptureRequest.SCALER_CROP_REGION, arZoom);
            }

            // Only the frame reader is a repeating target; the still image reader receives output
            // only from requestImageFrame.
            capRequest.addTarget(frameReader.getSurface());
            // Kept so requestImageFrame can resume the same preview request after a still capture.
            lastRepeatingRequest = capRequest.build();
            captureSession.setRepeatingRequest(lastRepeatingRequest, null, cameraHandler);
            Log.i(TAG, "initCameraRendering() - createCaptureRequest() completed");
        } catch (Throwable t) {
            captureSession = null;
            Log.e(TAG, "initCameraRendering() - createCaptureRequest() failed", t);
            // Retries on the same session every 100 ms until it succeeds or no device is active.
            cameraHandler.postDelayed(() -> startCaptureSession(session), 100);
        }
    }

    @Override
    public Size getImageSize() {
        return new Size(imageWidth, imageHeight);
    }

    @Override
    public Size getFrameSize() { return new Size(frameWidth, frameHeight); }

    /**
     * Returns the first entry of selectedFormats that the device supports, so the caller's order
     * sets the priority; returns 0 when none match.
     */
    private int firstFormat(int[] supportedFormats, int ... selectedFormats) {
        for (int selFormat : selectedFormats) {
            for (int supFormat : supportedFormats) {
                if (supFormat == selFormat) return selFormat;
            }
        }
        return 0;
    }

    /**
     * Picks the still image size whose pixel count is closest to 5332000 across all listed
     * formats; since bestPriority is shared, a later format only wins with a strictly closer size,
     * so ties favor earlier formats.
     */
    private void setupImageFormat(StreamConfigurationMap streamMap, int ... formatPriorities) {
        imageFormat = 0;
        imageWidth = imageHeight = 0;
        int bestPriority = Integer.MAX_VALUE;

        for (int format : formatPriorities) {
            Size [] sizes = streamMap.getOutputSizes(format);
            if (sizes == null) continue;

            for (Size size : sizes) {
                // Check if aspect ratio is within bounds:
                if (Math.abs(13 - size.getWidth() * 10 / size.getHeight()) > 100) continue;

                int priority = Math.abs(size.getWidth() * size.getHeight() - 5332000);
                if (priority < bestPriority) {
                    imageWidth = size.getWidth();
                    imageHeight = size.getHeight();
                    imageFormat = format;
                    bestPriority = priority;
                }
            }
        }
        // Without a match the reader still needs a valid size and format, so a fixed 1920x1080
        // JPEG is used.
        if (imageWidth == 0) {
            Log.e(TAG, "setupImageFormat() no still image resolution found.");

            // Fallback resolution and format:
            imageWidth = 1920;
            imageHeight = 1080;
            imageFormat = ImageFormat.JPEG;
        }
    }

    /**
     * Re-reads the stream settings and the active device's limits, then chooses the preview frame
     * format and size and the still image format and size; it needs activeCameraDevice to be set
     * and must run before setupImageReader.
     */
    private void updateCameraCharacteristics() {
        requestedPixelCount = InputManager.getStreamPixelCount();
        requestedFPS = InputManager.getStreamFPS();

        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(activeCameraDevice.getId());

            cameraFlashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // On these device configurations digital zoom is disabled: a max of 1 and a null rect
            // mean no crop region is ever set.
            if (AppGlobals.SMARTGLASSES == Smartglasses.THIRDEYE_SDM710 || Build.MODEL.equals("moto g(9) play")) {
                cameraMaxZoomLevel = 1;
                cameraZoomRect = null;
            } else {
                cameraMaxZoomLevel = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                cameraZoomRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            }

            StreamConfigurationMap streamMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Cleared first so that the selection loop below starts with no size picked.
            frameFormat = frameWidth = frameHeight = 0;

            // Check device supported formats for real time frame data:
            int[] supportedFormats = streamMap.getOutputFormats();

            // Debug output of supported formats:
            for (int format : supportedFormats) {
                StringBuilder sb = new StringBuilder();
                for (Size size : streamMap.getOutputSizes(format)) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(size.toString());
                }
                Log.i(TAG, "Supported sizes (0x" + Integer.toHexString(format) + "): " + sb.toString());
            }

            // Pick the real time frame format and size:
            frameFormat = firstFormat(supportedFormats, ImageFormat.YUV_420_888, ImageFormat.NV21);
            int bestScore = 100;
            boolean bestPixelBucket = false;
            for (Size size : streamMap.getOutputSizes(frameFormat)) {
                // Skip sizes above 1920x1080:
                if (size.getWidth() > 1920 || size.getHeight() > 1080) continue;
                // Score is the aspect penalty in integer tenths against 17 (about 16:9): 1920x1080
                // gives 19200 / 1080 = 17 and score 0, while 640x480 gives 13 and score 4.
                int score = 17 - size.getWidth() * 10 / size.getHeight();
                // Wider-than-target sizes are penalised by 1.5 in integer math: 1920x864 gives 22,
                // score -5, then -5 * -3 / 2 = 7.
                if (score < 0) score = score * -3/2;
                // A size is in the preferred bucket when its aspect is no worse than the best so
                // far, it meets the requested pixel count and its width is a multiple of 8.
                boolean pixelBucket = score <= bestScore && (size.getWidth() * size.getHeight() >= requestedPixelCount) && (size.getWidth() % 8 == 0);
                // Once the best pick is in the bucket, only smaller bucket sizes replace it; until
                // then, only sizes no smaller in either dimension do. Example with 921600
                // requested and sizes 1920x1080, 1280x720, 640x480: the first is taken, 1280x720
                // (score 0, in bucket, smaller) replaces it, and 640x480 (score 4) is skipped,
                // leaving 1280x720.
                boolean bestSizeExceed = bestPixelBucket
                        ? (!pixelBucket || size.getWidth() > frameWidth || size.getHeight() > frameHeight)
                        : (size.getWidth() < frameWidth || size.getHeight() < frameHeight);
                if (frameWidth != 0 && bestSizeExceed) continue;
                frameWidth = size.getWidth();
                frameHeight = size.getHeight();
                bestScore = score;
                bestPixelBucket = pixelBucket;
            }

            // Fallback if no size was selected:
            if (frameWidth == 0) {
                frameWidth = 640;
                frameHeight = 480;
            }

            // Still images prefer YUV_420_888, then NV21, then JPEG, subject to the size rule in
            // setupImageFormat.
            setupImageFormat(streamMap, ImageFormat.YUV_420_888, ImageFormat.NV21, ImageFormat.JPEG);

            Log.i(TAG, "updateCameraCharacteristics()" +
                " frame(0x" + Integer.toHexString(frameFormat) + ")" +
                ":" + frameWidth + "x" + frameHeight +
                " image(0x" + Integer.toHexString(imageFormat) + ")" +
                ":" + imageWidth + "x" + imageHeight +
                " flash:" + cameraFlashAvailable);

        } catch (Throwable t) {
            Log.e(TAG, "updateCameraCharacteristics() failed", t);
        }
    }

    /**
     * Requests a one time image capture.
     * Does nothing if no capture session or image reader exists.
     */
    private void requestImageFrame() {
        // Nothing can be captured before initCameraRendering has created the readers and
        // onConfigured has stored a session.
        if (captureSession == null || imageReader == null) return;

        try {
            final CaptureRequest.Builder capRequest = activeCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            capRequest.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

            if (cameraFlashAvailable) {
                capRequest.set(CaptureRequest.FLASH_MODE, (torchActive ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF));
            }

            if (cameraZoomRect != null) {
                float arScale = (1.0f - (1.0f / cameraZoomLevel)) / 2.0f;
                Rect arZoom = new Rect(cameraZoomRect);
                arZoom.inset((int)(cameraZoomRect.width() * arScale), (int)(cameraZoomRect.height() * arScale));
                capRequest.set(CaptureRequest.SCALER_CROP_REGION, arZoom);
            }

            capRequest.addTarget(imageReader.getSurface());
            // Preview is paused so the still capture runs alone; both completion callbacks resume
            // it with lastRepeatingRequest.
            captureSession.stopRepeating();
            captureSession.capture(capRequest.build(), new CameraCaptureSession.CaptureCallback() {
                private void restartRepeating() {
                    try {
                        captureSession.setRepeatingRequest(lastRepeatingRequest, null, cameraHandler);
                        Log.i(TAG, "requestImageFrame() - createCaptureRequest() restarted");
                    } catch (Throwable t) {
                        // A failed restart drops the session reference, so further still requests
                        // return early until a new session is configured.
                        captureSession = null;
                        Log.e(TAG, "requestImageFrame() - createCaptureRequest() restart failed", t);
                    }
                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    restartRepeating();
                }

                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                            @NonNull CaptureFailure failure) {
                    Log.e(TAG, "requestImageFrame() - image capture failed: " + failure);
                    restartRepeating();
                }
            }, cameraHandler);
            // Counts still captures requested but not yet taken from the reader; getImageFrame
            // decrements it under the same lock.
            synchronized (captureCallback) {
                imageCount++;
            }
            Log.i(TAG, "requestImageFrame() - createCaptureRequest() completed");
        } catch (Throwable t) {
            Log.e(TAG, "requestImageFrame() - createCaptureRequest() failed", t);
        }
    }

    /**
     * Issues a still capture only when none is outstanding, then takes whatever image is ready;
     * acquireNextImage may return null while the capture is still in progress, and the counter
     * drops only when an image is actually obtained.
     */
    private Image getImageFrame() {
        if (imageCount == 0) {
            requestImageFrame();
        }

        Image img = imageReader.acquireNextImage();
        synchronized (captureCallback) {
            if (img != null) {
                imageCount--;
            }
            return img;
        }
    }

    private void setupImageReader() {
        // The frame reader holds up to 2 buffers; the still reader holds 1.
        frameReader = ImageReader.newInstance(frameWidth, frameHeight, frameFormat, 2);
        imageReader = ImageReader.newInstance(imageWidth, imageHeight, imageFormat, 1);
        // Native code receives the frame reader; the scaling update follows because the frame size
        // may have changed.
        nativeSetImageReader(frameReader);
        notifySurfaceScaling();
        Log.i(TAG, "setupImageReader() initialized " + frameWidth + "x" + frameHeight);
    }

    /**
     * Releases both readers and forgets the session and its repeating request, so
     * initCameraRendering will rebuild everything on the next open or reconfiguration.
     */
    private void stopCameraRendering() {
        if (frameReader != null) {
            // The frame reader is detached from native code before it is closed.
            nativeSetImageReader(null);

            frameReader.close();
            frameReader = null;

            imageReader.close();
            imageReader = null;

            Log.w(TAG, "stopCameraRendering() destroyed image reader");
        }

        if (captureSession != null) {
            captureSession = null;
            lastRepeatingRequest = null;
            Log.w(TAG, "stopCameraRendering() destroyed capture session");
        }
    }

    /**
     * Creates the readers if needed and asks the device for a session over both surfaces; the
     * session result arrives in captureCallback, which starts the preview.
     */
    private void initCameraRendering() {
        if (activeCameraDevice == null) { Log.w(TAG, "initCameraRendering() camera not yet opened"); return; }
        if (frameReader != null && captureSession != null) { Log.i(TAG, "initCameraRendering() ignored - session already exists"); return; }

        if (frameReader == null) setupImageReader();

        try {
            LinkedList<Surface> surfaces = new LinkedList<>();
            surfaces.add(frameReader.getSurface());
            // The still reader's surface is registered now because later capture requests can only
            // target surfaces configured in the session.
            surfaces.add(imageReader.getSurface());
            activeCameraDevice.createCaptureSession(surfaces, captureCallback, cameraHandler);
            Log.i(TAG, "initCameraRendering() - createCaptureSession() completed");
        } catch (Throwable t) {
            Log.e(TAG, "initCameraRendering() - createCaptureSession() failed", t);
        }
    }

    /**
     * Busy-waits on the calling thread, yielding, until the open attempt resolves or 3 seconds
     * pass; it gives no result, so callers cannot tell a timeout from success.
     */
    private void waitCameraOpen() {
        long timeout = System.currentTimeMillis() + 3000;
        while (cameraOpening && timeout >= System.currentTimeMillis()) Thread.yield();
    }

    /**
     * Busy-waits up to 3 seconds for onClosed to clear activeCameraDevice.
     */
    private void waitCameraClose() {
        long timeout = System.currentTimeMillis() + 3000;
        while (activeCameraDevice != null && timeout >= System.currentTimeMillis()) Thread.yield();
    }

    @Override
    public void resume() {
        // Orientation tracking is only enabled when the sensor can report it.
        if (orientationListener != null && orientationListener.canDetectOrientation()) orientationListener.enable();
        nativeStart();
        // Set before posting the open, since cameraOpen returns at once while the backend is
        // inactive.
        backendActive = true;
        if (usedCameraId != null) {
            cameraHandler.removeCallbacks(cameraOpenTask);
            cameraHandler.post(cameraOpenTask);
            waitCameraOpen();
        }
    }

    @Override
    public void pause() {
        if (orientationListener != null) orientationListener.disable();
        // Cleared first so an open that completes during the pause is closed in onOpened instead
        // of being kept.
        backendActive = false;
        if (activeCameraDevice != null) {
            cameraHandler.post(this::cameraClose);
            waitCameraClose();
        }
        // Native code stops only after the camera has closed or the wait timed out.
        nativeStop();
    }

    @Override
    public void destroy() {
        backendActive = false;
        orientationListener = null;
        InputManager.getSurfaceView().getHolder().removeCallback(previewSurfaceCallback);
        if (cameraManager != null) {
            cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
        }
        if (activeCameraDevice != null) {
            cameraHandler.post(this::cameraClose);
        }
        // Returns at once when no device is open; quitSafely then lets already queued tasks,
        // including the close, run before the thread ends.
        waitCameraClose();
        cameraThread.quitSafely();
    }

    @Override
    public void reconfigureStream() {
        // A rebuild happens only when the requested pixel count changed since the last
        // characteristics update.
        if (activeCameraDevice != null && requestedPixelCount != InputManager.getStreamPixelCount()) {
            // Tells native code the scaling is invalid while the readers are rebuilt; the new
            // values arrive through setupImageReader.
            nativeCameraScalingChanged(-1, -1);
            // Teardown, size selection and session setup run as one task on the camera thread so
            // no other camera work interleaves.
            cameraHandler.post(() -> {
                stopCameraRendering();
                updateCameraCharacteristics();
                initCameraRendering();
            });
        }
    }

    @Override
    public int getActiveCamera() {
        return activeCamera;
    }

    @Override
    public int getCameraCount() {
        // Caps the count at 2 so only indexes 0 and 1 are offered.
        return Math.min(2, cameraCount);
    }

    /**
     * Notifies the outer caller about the camera change.
     *
     * @param error Specifies the error message, else null if successful
     */
    private void cameraNotifyCallback(String error) {
        // Only a pending setActiveCamera caller is notified; with no listener, errors are only
        // logged.
        if (mCameraChangeListener == null) return;

        mCameraChangeListener.onCameraChange(activeCamera, error);
        mCameraChangeListener = null;
    }

    /**
     * Opens the camera selected by usedCameraId (runs on the camera thread).
     */
    private void cameraOpen() {
        // Queued opens are dropped after pause; resume posts a fresh one.
        if (!backendActive) return;
        if (activeCameraDevice != null && activeCameraDevice.getId().equals(usedCameraId)) {
            Log.i(TAG, "cameraOpen() camera " + usedCameraId + " already active");
            return;  // Already active
        }

        // While another open is in flight, this task re-queues itself until that open resolves.
        if (cameraOpening) {
            cameraHandler.post(cameraOpenTask);
            return;
        }

        try {
            // Only ids currently in the front/back table are opened; otherwise it retries every
            // 100 ms until updateCameraList sees the camera again.
            if ((usedCameraId.equals(cameraIdFront) || usedCameraId.equals(cameraIdBack))) {
                Log.i(TAG, "cameraOpen() using " + usedCameraId);
                cameraManager.openCamera(usedCameraId, cameraStateCallback, cameraHandler);
                // Setting the flag after the call still works because state callbacks go to
                // cameraHandler, the thread running this task, so they cannot run before it
                // returns.
                cameraOpening = true;
            } else {
                Log.w(TAG, "cameraOpen() the device is unavailable.. try later");
                cameraHandler.postDelayed(cameraOpenTask, 100);
            }
        } catch (Throwable t) {
            Log.e(TAG, "cameraOpen() failed", t);
            cameraNotifyCallback(t.getMessage());
            // A failed open is reported and then retried every 100 ms while the backend stays
            // active.
            cameraHandler.postDelayed(cameraOpenTask, 100);
        }
    }

    /**
     * Requests the close of the active camera (runs on the camera thread).
     */
    private void cameraClose() {
        // Rendering is torn down first so the readers are closed before the device goes away.
        stopCameraRendering();

        if (activeCameraDevice != null) {
            Log.i(TAG, "closing camera " + activeCameraDevice.getId());
            // The device reports completion later through onClosed, which clears
            // activeCameraDevice.
            activeCameraDevice.close();
            listener.stopVideoSource();
            nativeCameraClosed();
        }
    }

    @Override
    public void setActiveCamera(int cam, InputManager.CameraChangeListener callback) {
        mCameraChangeListener = callback;
        // Index 1 maps to the front camera; every other index maps to the back camera.
        String cameraId = (cam == 1) ? cameraIdFront : cameraIdBack;
        String error = null;
        if (cam < 0 || cam >= getCameraCount() || cameraId == null) error = "Invalid camera requested";
        else usedCameraId = cameraId;

        // Requesting the already active camera counts as success and notifies the listener with a
        // null error right away.
        if (cam == activeCamera || error != null) {
            Log.w(TAG, "setActiveCamera() idx:" + cam + " failed:" + error);
            cameraNotifyCallback(error);
            return;
        }

        // The video source is stopped before the switch; onOpened starts it again for the new
        // camera.
        listener.stopVideoSource();
        pendingCamera = cam;

        Log.i(TAG, "setActiveCamera() idx:" + cam + " id:" + usedCameraId);
        if (activeCameraDevice != null) {
            cameraHandler.post(this::cameraClose);
        }

        // When inactive, only pendingCamera and usedCameraId change, and resume opens that camera
        // later.
        if (backendActive) {
            // Blocks the caller for up to 3 seconds for the close, then up to 3 more for the open.
            waitCameraClose();
            // Reset some states:
            cameraZoomLevel = 1.0f;
            torchActive = false;
            cameraHandler.removeCallbacks(cameraOpenTask);
            cameraHandler.post(cameraOpenTask);
            waitCameraOpen();
        }
    }

    /**
     * @param activate true to activate the torch light
     * @return true if the toggle was successful
     */
    @Override
    public boolean toggleTorch(boolean activate) {
        // Asking for the current state succeeds without touching the camera, even when no device
        // is open.
        if (isTorchActive() == activate) return true;

        if (activeCameraDevice == null || !cameraFlashAvailable) {
            Log.e(TAG, "toggleTorch() failed: no active device or flash unavailable");
            return false;
        }

        try {
            // The new state takes effect once startCaptureSession rebuilds the repeating request
            // with the matching flash mode.
            torchActive = activate;
            if (captureSession != null) {
                cameraHandler.post(() -> startCaptureSession(captureSession));
            }

            return true;
        } catch (Throwable t) {
            Log.w(TAG, "toggleTorch() failed: " + t.toString());
            return false;
        }
    }

    /**
     * @return true if toggle is active
     */
    @Override
    public boolean isTorchActive() {
        return torchActive;
    }

    /**
     * Must only be called with valid zoom level, becoming active on next frame.
     * @param currentZoomLevel new zoom level (0=1x .. 1=maxZoom)
     */
    public void setCameraZoomRatio(float currentZoomLevel){
        if(activeCameraDevice==null) return;
        // Maps 0..1 linearly onto 1..max: with a max of 4, an input of 0.5 gives 1 + 0.5 * 3 =
        // 2.5.
        cameraZoomLevel = 1f+(currentZoomLevel*(cameraMaxZoomLevel-1f));
        if (captureSession != null) {
            cameraHandler.post(() -> startCaptureSession(captureSession));
        }
        Log.i(TAG, "Setting zoom factor to '" + cameraZoomLevel + "x'.");
    }

    /**
     * Must only be called with valid zoom level, becoming active on next frame.
     * @param zoomLevel new zoom level (1=disabled, 2=2x, ..)
     */
    @Override
    public void setCameraZoomLevel(float zoomLevel) {
        if (activeCameraDevice == null) return;

        // Only the upper bound is clamped; values below 1 are stored as given.
        cameraZoomLevel = Math.min(zoomLevel, cameraMaxZoomLevel);
        if (captureSession != null) {
            cameraHandler.post(() -> startCaptureSession(captureSession));
        }
        Log.i(TAG, "Setting zoom factor to '" + cameraZoomLevel + "x'.");
    }
}
