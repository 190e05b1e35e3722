package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import camera.CameraSystem;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import frames.FrameFilter;
import location.LocationService;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import logging.NativeLogger;
import app.rtc.core.BarcodeScannerController;
import app.rtc.core.RtcClient;
import selection.CameraSwitchCallback;
import app.dialog.IdBlock;
import trackables.Trackable;
import trackables.TrackableModel;
import trackables.TrackableModels;
import utils.NativeHandleReleaser;
import utils.DeviceInfo;
import utils.BackgroundExecutor;
import utils.JsonUtils;

import com.dorvano.assistance.AssistanceFeatures;
import com.dorvano.assistance.AssistanceMode;
import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.BandwidthParameters;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.FeaturesChange;
import com.dorvano.assistance.MeetingState;
import com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.R;
import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.databinding.BoardScreenBaseBinding;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.audio.AudioRouter;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.OverlayFragment;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.Language;
import com.dorvano.data.StringPair;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.dorvano.video.ArListener;
import com.dorvano.video.InputManager;
import com.dorvano.video.backend.InputBackendTracker;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

/**
 * Base activity for a WebRTC assistance session with 3D (augmented reality) annotations.
 */
public abstract class WebRtcMeetingActivity extends CallActivity
{

    /**
     * Last calibration state sent to the remote side. setArCalibration compares against it, so
     * calling twice with the same value sends one message, not two.
     */
    private boolean arCalibrationOn;
    /**
     * Read and cleared only by exitAssistance. When it is set and the stream is docked, exit
     * clears it and posts a UI action before the delayed finish.
     */
    private boolean dockedStreamHidden;
    /**
     * Camera index passed to InputManager.setActiveCamera in readConfiguration. It starts at 1 and
     * is replaced by the last index on wearables (3 cameras give 2) or by 0 when the useBackCamera
     * extra is true.
     */
    private int preferredCamera = 1;
    /**
     * HUD zoom toggle state read by applyZoom. It is flipped by toggleZoom and forced off by
     * stopBarcodeScanner, which then restores the normal zoom level.
     */
    private boolean zoomEnabled = false;

    /**
     * Handle from InputManager.startARTracking, set in startArTracking and nulled in
     * stopArTracking. immersePointTrackable fails at once while it is null or not started.
     */
    private InputBackendTracker arTracker;
    /**
     * Set by startFrameProcessing and nulled by releaseFrameProcessor. While it is null,
     * requestOneShotFrame returns without registering anything and without calling back.
     */
    private BarcodeScannerController oneShotFrameSource;
    /**
     * onCreate posts a background task with this service only when fine-location permission is
     * granted; checkSelfPermission returns 0 for PERMISSION_GRANTED.
     */
    public final LocationService locationService = new LocationService();
    /** Routes the call's audio; made in onCreate, started with the connection and stopped on teardown. */
    public AudioRouter audioSession;

    /**
     * Created in onCreate just before CameraSystem.setUp. onDestroy treats a non-null value as the
     * sign that CameraSystem.tearDown is still owed, then nulls it so teardown runs at most once
     * per instance.
     */
    private ObjectObserver objectObserver;

    /**
     * Built once in the constructor and handed to InputManager.startARTracking each time tracking
     * starts.
     */
    private final ArListener arListener;

    /**
     * Gives the AR listener both the activity and a weak reference to it. The signalling client is
     * disabled while the object is still being constructed, before onCreate runs.
     */
    public WebRtcMeetingActivity() {
        WeakReference<WebRtcMeetingActivity> weakRef = new WeakReference<>(this);
        arListener = new ArTrackingController(this, weakRef);
        getSignalingClient().setEnabled(false);
    }

    /**
     * Pushes the current feature flags to the overlay and does nothing when no fragment is
     * attached. Torch stays disabled unless both the remote features and the local features allow
     * it; for example, remote on and local off gives disabled. Zoom and freeze are disabled
     * exactly when their feature is off, and the barcode flag is copied directly.
     */
    public static void updateToolbarState(WebRtcMeetingActivity activity) {
        OverlayFragment assistanceFragment = (OverlayFragment) activity.superAssistanceFragment();
        if (assistanceFragment != null) {
            AssistanceFeatures options = activity.getFeatures();
            boolean noTorch = !options.isTorchEnabled() || !activity.getLocalFeatures().isTorchEnabled();
            assistanceFragment.setTorchDisabled(noTorch);
            boolean shouldZoomDisable = !options.isZoomEnabled();
            assistanceFragment.setZoomDisabled(shouldZoomDisable);
            assistanceFragment.setBarcodeEnabled(options.isBarcodeEnabled());
            boolean shouldFreezeDisable = !options.isFreezeEnabled();
            assistanceFragment.setFreezeDisabled(shouldFreezeDisable);
        }
    }

    /**
     * Marks the activity inactive first. Then it closes and detaches the peer connection and
     * clears the video sink, so nothing renders into a closed connection. Each identity extra is
     * added only when it is non-empty, and the paused and reconnect flags only when true.
     */
    public static void completeExit(WebRtcMeetingActivity activity, String companyCode, String companyName,
                                    String operator, String firstName, String lastName, boolean force) {
        activity.active = false;
        if (activity.getPeerConnectionClient() != null) {
            activity.getPeerConnectionClient().close();
            activity.superSetPeerConnectionClient(null);
            activity.setVideoSink(null);
        }
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(companyCode)) {
            intent.putExtra("com.dorvano.client.companyCode", companyCode);
        }
        if (!TextUtils.isEmpty(companyName)) {
            intent.putExtra("com.dorvano.client.companyName", companyName);
        }
        if (!TextUtils.isEmpty(operator)) {
            intent.putExtra("com.dorvano.client.operator", operator);
        }
        if (!TextUtils.isEmpty(firstName)) {
            intent.putExtra("com.dorvano.client.firstName", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            intent.putExtra("com.dorvano.client.lastName", lastName);
        }
        if (activity.isPaused()) {
            intent.putExtra("com.dorvano.client.paused", true);
        }
        if (activity.reconnecting) {
            intent.putExtra("com.dorvano.client.reconnect", true);
        }
        RtcClient rtcClient = activity.getRtcClient();
        FinishBlock finishBlock = new FinishBlock(activity, rtcClient, intent, 0);
        // With a client and a running activity, the finish is queued on the RtcClient, passing the
        // force flag. When paused, or with no client, it runs directly on the calling thread.
        if (rtcClient != null && !activity.isPaused()) {
            rtcClient.enqueueCallback(force, finishBlock);
            return;
        }
        finishBlock.b();
    }

    /**
     * Keeps the tracker handle for immersePointTrackable and stopArTracking, then sends status
     * code 0 through the signalling client.
     */
    public static void startArTracking(WebRtcMeetingActivity activity) {
        activity.arTracker = InputManager.startARTracking(activity.arListener);
        activity.getSignalingClient().sendStatus(0, null, true);
    }

    /**
     * The controller has to be assigned before requestOneShotFrame, which returns early while
     * oneShotFrameSource is null.
     */
    public static void startFrameProcessing(WebRtcMeetingActivity activity, LocationCallback callback) {
        activity.oneShotFrameSource = new BarcodeScannerController(new FrameFilter(0));
        activity.requestOneShotFrame(callback);
    }

    /**
     * Passes the quality's threshold to the overlay. With no fragment attached, the update is
     * dropped.
     */
    public static void updateFragmentQuality(WebRtcMeetingActivity activity, ConnectionQuality quality) {
        AssistanceFragment assistanceFragment = (OverlayFragment) activity.superAssistanceFragment();
        if (assistanceFragment != null) {
            assistanceFragment.setQualityLevel(quality.threshold);
        }
    }

    /**
     * Stops whatever handle is stored, even a null one, then clears the field so later immerse
     * requests report an error.
     */
    public static void stopArTracking(WebRtcMeetingActivity activity) {
        InputManager.stopARTracking(activity.arTracker);
        activity.arTracker = null;
    }

    /**
     * After this, requestOneShotFrame ignores calls until startFrameProcessing creates a new
     * controller.
     */
    public static void releaseFrameProcessor(WebRtcMeetingActivity activity) {
        activity.oneShotFrameSource = null;
    }

    /**
     * The camera for scanning is now active: a failed switch is only logged, otherwise the video
     * views follow the new camera.
     */
    public final void onScanStart(int cameraId, String error) {
        if (error != null) {
            Logger2.error(this, "Failed to switch to the scanning camera. [camera = '" + cameraId + "'; error = '" + error + "']");
            return;
        }
        // Reached only on success; the view update is posted to the UI thread because this
        // callback may arrive from the camera side.
        runOnUiThread(this::updateVideoViews);
    }

    /**
     * Runs the superclass camera-change handling first, then sends the current torch state under
     * "led" without waiting for delivery.
     */
    public static void notifyCameraChanged(WebRtcMeetingActivity activity, AssistanceContext client, boolean success) {
        activity.superOnCameraChanged(client, success);
        client.sendMessage("led", activity.isTorchEnabled(), false);
    }

    /**
     * Sends "arcalibrationon" or "arcalibrationoff" with an empty JSON body, but only when the
     * state actually changes.
     */
    public static void setArCalibration(WebRtcMeetingActivity activity, boolean on) {
        if (activity.arCalibrationOn == on) {
            return;
        }
        activity.arCalibrationOn = on;
        AssistanceContext client = activity.getSignalingClient();
        client.sendMessage(on ? "arcalibrationon" : "arcalibrationoff", new JSONObject(), false);
    }

    /**
     * Always completes with a FEATURE_UNSUPPORTED error. The message argument is ignored.
     */
    @Override
    public final void downloadImage(Blocks.Completion completion, String message) {
        completion.executeWithError(ErrorFactory.create(ErrorCode.FEATURE_UNSUPPORTED, "Download image not supported."), false);
    }

    /**
     * Same path as addSymbol; the shape value is used as the drawable resource id that
     * createSymbolTrackable maps to a model.
     */
    @Override
    public final Trackable drawSymbol(Geometry.Point anchor, float diameter, int shape) {
        return createSymbolTrackable(anchor, diameter, shape);
    }

    @Override
    public final Trackable drawArrow(Geometry.Point head, Geometry.Point tail) {
        return createArrowTrackable(head, tail);
    }

    /**
     * Posts two UI actions. The second carries the time taken to connect: a start at 1000 ms and a
     * callback at 3500 ms give 2500.
     */
    @Override
    public final void onConnected() {
        runOnUiThread(new ActivityActionRunnable2(this, 21));

        long connectionTime = System.currentTimeMillis() - getConnectionStartTime();
        runOnUiThread(new ConnectedDelayRunnable(this, connectionTime, 0));
    }

    /**
     * The order of checks matters. An active freeze mode stays applicable even while screen
     * sharing; screen sharing otherwise rules freeze out. Beyond that, wearables always qualify
     * and other devices qualify unless the active or pending camera is index 1.
     */
    @Override
    public final boolean isFreezeApplicable() {
        if (getAssistanceMode() == AssistanceMode.FREEZE) {
            return true;
        }
        if (isScreenSharing()) {
            return false;
        }
        return DeviceInfo.IS_WEARABLE || InputManager.getActiveOrPendingCamera() != 1;
    }

    @Override
    public final boolean isBlinkApplicable() {
        return true;
    }

    /**
     * Fixed height of 18 points; createMarkTrackable puts the follow point half of that, 9 points,
     * above the anchor.
     */
    @Override
    public final Trackable drawMark(Geometry.Point anchor) {
        float height = 18;
        return createMarkTrackable(anchor, height);
    }

    /**
     * Picks the first "candidate-pair" entry whose state is "succeeded", in the map's iteration
     * order. If none matches, null is passed to Utilities.ifLet. A null report is ignored
     * entirely.
     */
    @Override
    public final void onStatsReport(RTCStatsReport rtcStatsReport) {
        if (rtcStatsReport == null) {
            return;
        }
        RTCStats selected = null;
        Iterator<RTCStats> iterator = rtcStatsReport.getStatsMap().values().iterator();
        while (iterator.hasNext()) {
            RTCStats stats = iterator.next();
            if ("candidate-pair".equals(stats.getType()) && "succeeded".equals(stats.getMembers().get("state"))) {
                selected = stats;
                break;
            }
        }
        Utilities.ifLet(selected, new RtcConnectionCallback(this, 1), null);
    }

    /**
     * Always consumes back and leaves without forcing.
     */
    @Override
    public final boolean onBackRequested() {
        exitAssistance(false);
        return true;
    }

    /**
     * A freeze change is applied to the camera on the UI thread and ends handling. AR is started
     * only when it is being enabled and tracking is not already running, so a repeated enable does
     * not start a second tracker.
     */
    @Override
    public final void onModeChanged(AssistanceMode mode, boolean enabled) {
        super.onModeChanged(mode, enabled);
        if (mode == AssistanceMode.FREEZE) {
            runOnUiThread(() -> InputManager.setCameraFreezeFrame(enabled));
            return;
        }
        if (mode == AssistanceMode.AUGMENTED_REALITY && enabled && !isArTrackingActive()) {
            runOnUiThread(new WebRtcActionRunnable(this, 12));
        }
    }

    /**
     * After the superclass updates the format, the peer connection client is asked for a new
     * offer. Without a client, only the superclass update happens.
     */
    @Override
    public final void updateCameraFormat(int width, int height) {
        super.updateCameraFormat(width, height);
        PeerConnectionClient peerConnectionClient = getPeerConnectionClient();
        if (peerConnectionClient != null) {
            peerConnectionClient.requestOffer();
        }
    }

    @Override
    public final void onRemoteVideoStarted() {
        runOnUiThread(new WebRtcActionRunnable(this, 10));
    }

    /**
     * The fragment is registered with setAssistanceFragment before updateToolbarState, which reads
     * it back through the superclass getter; in the other order the toolbar would not be updated.
     * It is then wired as presenter and board listener and added into the overlay frame.
     */
    @Override
    public final void setUpViews() {
        super.setUpViews();
        BoardScreenBaseBinding binding = getBinding();
        if (binding != null) {
            AssistanceSession session = this.assistanceSession;
            SpeechController speech = this.speechController;
            AssistanceFragment fragment = new OverlayFragment(session, speech);
            fragment.initialize();
            setAssistanceFragment(fragment);
            updateToolbarState(this);
            fragment.setPresenter(this);
            fragment.setBoardListener(this);
            View container = binding.overlayFrame;
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
        BoardScreenBaseBinding layoutBinding = getBinding();
        if (layoutBinding != null) {
            View view = layoutBinding.percentLayout;
            int width = view.getWidth();
            int height = view.getHeight();
            // Before the first layout the size is 0, and the check avoids dividing by zero. A
            // 1080×1920 layout gives a ratio of 0.5625.
            if (width > 0 && height > 0) {
                this.assistanceSession.setViewportRatio((float) width / height);
            }
        }
    }

    /**
     * Chooses the camera for the photo and passes the original camera to the switch callback along
     * with a resume callback. The current camera is kept when it is valid and either is not index
     * 1 or the device is the one model the code singles out. Otherwise camera 0 is used: active 1
     * on another device gives 0, active -1 gives 0, active 2 stays 2.
     */
    @Override
    public final void preparePhotoCapture() {
        AtomicBoolean hasResumed = new AtomicBoolean(false);
        WeakReference<WebRtcMeetingActivity> weakRef = new WeakReference<>(this);

        LocationCallback onResume = new LocationCallback(hasResumed, 10, weakRef);

        int activeCamera = InputManager.getActiveCamera();
        boolean isEpson = DeviceInfo.MODEL == DeviceInfo.EPSON_BOIC400;
        boolean keepActiveCamera = (isEpson || activeCamera != 1) && activeCamera != -1;
        int captureCamera = keepActiveCamera ? activeCamera : 0;

        InputManager.setActiveCamera(captureCamera, new CameraSwitchCallback(this, weakRef, activeCamera, onResume));
    }

    /**
     * The superclass handles the error first; the code and message are then shown through a
     * UI-thread runnable.
     */
    @Override
    public final void onError(int code, String error) {
        super.onError(code, error);
        runOnUiThread(new DisplayStateUpdater(code, this, error));
    }

    /**
     * Only a transition from inactive to active schedules peer setup, so repeated resume calls do
     * not stack setups.
     */
    @Override
    public final void resumeStreaming() {
        super.resumeStreaming();

        if (!active) {
            active = true;
            if (getPeerConnectionClient() != null) {
                getPeerConnectionClient().scheduleSetup();
            }
        }
    }

    /**
     * Acts only when setModeEnabled fails. Status 2 means the mode is supported but failed to
     * start; status 3 means it is unsupported on the current camera, for example AR requested
     * while camera 1 is active. A failed disable is reported the same way.
     */
    @Override
    public final void onAugmentedRealityRequested(AssistanceContext client, boolean enabled) {
        AssistanceMode mode = AssistanceMode.AUGMENTED_REALITY;
        if (!setModeEnabled(mode, enabled)) {
            if (isModeSupported(mode)) {
                client.sendStatus(2, "Failed to start augmented reality.", false);
                return;
            }
            client.sendStatus(3, "Augmented reality not supported on current camera.", false);
        }
    }

    @Override
    public final void onRemoteVideoStopped() {
        runOnUiThread(new WebRtcActionRunnable(this, 8));
    }

    /**
     * Creates a bare anchor with orientation 2, flags 256 and no model. A null trackable becomes
     * an error with code 1 in this activity's error domain.
     */
    @Override
    public final void prepareAnchor(Geometry.Point anchor, Blocks.Completion completionHandler) {
        Trackable trackable = createTrackable(anchor, 2, 256, 0L);
        if (trackable != null) {
            completionHandler.executeWithResult(trackable);
        } else {
            String errorMessage = "Failed to prepare anchor 3D.";
            completionHandler.executeWithError(new com.jackfelle.jfkit.data.Error(1,
                    getErrorDomain(), errorMessage, null), false);
        }
    }

    /**
     * Attaches a text model to the trackable passed in and returns that same trackable; no new
     * trackable is created.
     */
    @Override
    public final Trackable drawText(Trackable trackable, String message, Integer color) {
        createTextTrackable(trackable, message, color);
        return trackable;
    }

    /**
     * Lazily caches the accent color in a static field and checks it twice, once without the lock
     * and once inside it. When resources are unavailable it returns null and leaves the cache
     * empty, so the next call tries again.
     */
    @Override
    public final Integer getAccentColor() {
        Integer color = actyGreenColor;
        if (color != null) {
            return color;
        }

        synchronized (this) {
            color = actyGreenColor;
            if (color == null) {
                Resources resources = getResources();
                if (resources != null) {
                    color = ResourcesCompat.getColor(resources, R.color.ActyGreen, null);
                    actyGreenColor = color;
                }
            }
            return color;
        }
    }

    /**
     * Zoom is switched off first so the normal level is restored. The scanner is then stopped
     * natively when supported, or through a background task otherwise. The overlay is hidden and a
     * UI update is posted in either case.
     */
    @Override
    public final void stopBarcodeScanner() {
        if (zoomEnabled) {
            zoomEnabled = false;
            applyZoom();
        }
        if (InputManager.isBarcodeScannerSupported()) {
            InputManager.barcodeScannerStop();
        } else {
            BackgroundExecutor.post(new WebRtcActionRunnable(this, 14));
        }
        InputManager.enableBarcodeOverlay(false);
        runOnUiThread(new WebRtcActionRunnable(this, 15));
    }

    @Override
    public final void onDataChannelClosed() {
        runOnUiThread(new WebRtcActionRunnable(this, 11));
    }

    /**
     * Acts only while the activity is active and a peer connection client exists; otherwise the
     * request is dropped.
     */
    @Override
    public final void refreshStream() {
        if (active && getPeerConnectionClient() != null) {
            runOnUiThread(new WebRtcActionRunnable(this, 9));
        }
    }

    @Override
    public final Trackable drawImage(Geometry.Rect boundingRect, int drawableResId) {
        return createImageTrackable(boundingRect, drawableResId);
    }

    /**
     * Routes through onConnectionQualityMeasured, which replaces the reported quality with
     * CRITICAL while disconnected.
     */
    @Override
    public final void onQualityReceived(AssistanceContext client, ConnectionQuality quality) {
        super.onQualityReceived(client, quality);
        onConnectionQualityMeasured(quality);
    }

    @Override
    public final void resetAssistanceMode() {
        runOnUiThread(new ActivityActionRunnable2(this, 10));
        runOnUiThread(new WebRtcActionRunnable(this, 13));
    }

    /**
     * A maxSize of zero or less captures at the full frame size; any other value asks for a square
     * bound, so 512 gives 512×512. The toolbar is disabled before anything is queued.
     */
    @Override
    public final void captureFrame(int maxSize, Blocks.Completion completion) {
        int width = maxSize <= 0 ? InputManager.getFrameWidth() : maxSize;
        int height = maxSize <= 0 ? InputManager.getFrameHeight() : maxSize;
        String method = "maxSize = '" + maxSize + "'";
        LogTagSupplier logTag = new LogTagSupplier(getLogTag());
        // A one-element array lets the capture block store its result where the completion block
        // can read it.
        String[] capturedResult = {null};
        WeakReference<WebRtcMeetingActivity> weakRef = new WeakReference<>(this);
        setToolbarEnabled(false);
        BlockOperation prepareOperation = new BlockOperation(new CaptureLogBlock(0, logTag, method, weakRef));
        // The array is created before the operation so the capture block can be handed a reference
        // to its own operation.
        AsynchronousBlockOperation[] captureOperations = {null};
        captureOperations[0] = new AsynchronousBlockOperation(
                new CapturePictureBlock(weakRef, width, height, captureOperations, logTag, method, capturedResult));
        BlockOperation cleanupOperation = new BlockOperation(new CaptureLogBlock(1, logTag, method, weakRef));
        BlockOperation completionOperation = new BlockOperation(new DeferredActionBlock(capturedResult, 2, completion));
        ArrayList operations = new ArrayList<>();
        operations.add(prepareOperation);
        operations.add(captureOperations[0]);
        operations.add(cleanupOperation);
        operations.add(completionOperation);
        OperationQueue operationQueue = getOperationQueue();
        // All earlier queued operations are cancelled, so a new capture replaces a pending one.
        // The four steps are added in order: log, capture, log, complete.
        operationQueue.cancelAllOperations();
        operationQueue.addOperations(operations, false);
    }

    /**
     * Marks the overlay's meeting as active, then posts one UI action at once and another after
     * 200 ms; onMeetingStopped does the same after clearing the flag.
     */
    @Override
    public final void onMeetingStarted(String meetingId) {
        Logger2.info(this, "WEBRTC Meeting started.");
        OverlayFragment fragment = (OverlayFragment) super.getAssistanceFragment();
        if (fragment != null) {
            fragment.setMeetingActive(true);
        }
        Logger2.info(this, "WEBRTC Meeting status changed. Rejuvenating RTC connection.");
        runOnUiThread(new WebRtcActionRunnable(this, 2));
        scheduleOnUiThread(new WebRtcActionRunnable(this, 0), 200L);
    }

    @Override
    public final Trackable addSymbol(Geometry.Point anchor, float diameter, int shape) {
        return createSymbolTrackable(anchor, diameter, shape);
    }

    @Override
    public final Trackable addMark(Geometry.Point anchor, float height) {
        return createMarkTrackable(anchor, height);
    }

    @Override
    public final boolean toggleTorch(boolean enableTorch) {
        return InputManager.toggleTorch(enableTorch);
    }

    /**
     * Narrows the superclass fragment to OverlayFragment for callers.
     */
    @Override
    public final AssistanceFragment getAssistanceFragment() {
        return (OverlayFragment) super.getAssistanceFragment();
    }

    /**
     * Returns false, after logging, when the superclass rejects the extras, when the configuration
     * or its session info is missing, or when the assistance id is empty. Camera selection happens
     * before the id and configuration are stored.
     */
    @Override
    public final boolean readConfiguration(Bundle extras) {
        if (!super.readConfiguration(extras)) {
            return false;
        }
        AssistanceStarted config = (AssistanceStarted) extras.getParcelable("com.dorvano.client.configuration");
        if (config == null || config.sessionInfo == null) {
            Logger2.error(this, "Incorrect configuration in intent!");
            return false;
        }
        String assistanceId = config.assistanceId;
        if (TextUtils.isEmpty(assistanceId)) {
            Logger2.error(this, "Incorrect assistance ID in configuration!");
            return false;
        }

        // Wearables take the last camera index, so two cameras give 1. The back-camera extra is
        // considered only on other devices.
        if (DeviceInfo.IS_WEARABLE) {
            preferredCamera = InputManager.getCameraCount() - 1;
        } else if (extras.getBoolean("com.dorvano.client.useBackCamera")) {
            preferredCamera = 0;
        }

        int camera = preferredCamera;
        Logger2.info(this, "setting preferred camera: " + camera);
        InputManager.setActiveCamera(camera, new IdBlock(28));

        setAssistanceId(assistanceId);
        setConfiguration(config);

        String operatorCode = getOperatorCode();
        // A missing operator code becomes an empty string before it reaches the RtcClient
        // constructor.
        if (operatorCode == null)
            operatorCode = "";

        // The callbacks hold the activity through a weak reference and are told apart by their
        // integer codes.
        WeakReference<WebRtcMeetingActivity> weakRef = new WeakReference<>(this);
        RtcClient client = new RtcClient(operatorCode, WebRtcMeetingActivity.this,
                new LooperExecutor(),
                new ActivityCallbacks(weakRef, 7),
                new ActivityCallbacks(weakRef, 8), null);
        setRtcClient(client);
        return true;
    }

    @Override
    public final void onDataChannelOpen() {
        runOnUiThread(new WebRtcActionRunnable(this, 7));
    }

    /**
     * The HUD's zoom button: the camera zooms in, or back to the level asked for.
     */
    public final boolean toggleZoom() {
        zoomEnabled = !zoomEnabled;
        applyZoom();
        return zoomEnabled;
    }

    /**
     * The toggle forces 5.0. Otherwise the level is zoomLevel × 4 + 1: 0 gives 1.0, 0.5 gives 3.0,
     * and 1 gives 5.0, the same as the toggle.
     */
    @Override
    public final void applyZoom() {
        if (zoomEnabled) {
            InputManager.setCameraZoomLevel(5.0F);
        } else {
            InputManager.setCameraZoomLevel(zoomLevel * 4.0F + 1.0F);
        }
    }

    /**
     * Exit with an error message is always handled on the UI thread.
     */
    @Override
    public final void exitWithError(String errorMsg) {
        runOnUiThread(new ExitRunnable(0, this, errorMsg));
    }

    /**
     * The superclass sees every command first, and names match here without regard to case.
     */
    @Override
    public final void onRemoteCommand(String command, String value) {
        super.onRemoteCommand(command, value);
        if (command.equalsIgnoreCase("exposure")) {
            // Values are clamped to 0–100 and applied only when they differ from the stored
            // percentage, as a 0–1 fraction: "150" becomes 100 and then 1.0, and "-5" becomes 0. A
            // non-numeric value throws NumberFormatException from parseFloat.
            float pct = Float.parseFloat(value);
            pct = Math.max(Math.min(pct, 100.0f), 0.0f);
            if (exposurePercentage != pct) {
                Logger2.debug(this, "Setting capture exposure percentage to '" + pct + "'.");
                exposurePercentage = pct;
                InputManager.setCameraExposure(pct / 100);
            }
        } else if (command.equalsIgnoreCase("videoParm")) {
            // Unparsable JSON is logged and leaves the capture format unchanged.
            JSONObject videoInfo = null;
            try {
                videoInfo = new JSONObject(value);
            } catch (JSONException e) {
                Logger2.error(this, "Failed to read JSON data from the remote command 'videoParm'.");
            }
            if (videoInfo != null) {
                int width = JsonUtils.getInt("width", videoInfo);
                int height = JsonUtils.getInt("height", videoInfo);
                // Expert request for a new resolution. Switch the camera capture format.
                PeerConnectionClient peerConnectionClient = getPeerConnectionClient();
                if (peerConnectionClient != null) {
                    // Only the resolution comes from the remote side; the current capture
                    // framerate is kept.
                    int peakFramerate = peerConnectionClient.getCaptureFormat().framerate;
                    peerConnectionClient.setPreferredFormat(new VideoCaptureFormat(width, height, peakFramerate));
                }
            }
        } else if (command.equalsIgnoreCase("toast")) {
            JSONObject info = null;
            try {
                info = new JSONObject(value);
            } catch (JSONException e) {
                Logger2.error(this, "Failed to read JSON data from the remote command 'message'.");
            }
            if (info != null) {
                String message = JsonUtils.getString(info, "text", null);
                Double duration = JsonUtils.getDouble("time", info);
                // A missing "time" defaults to 5.0. A missing or empty "text" shows nothing.
                if (duration == null) {
                    duration = 5.0;
                }
                if (!TextUtils.isEmpty(message)) {
                    WeakReference<WebRtcMeetingActivity> weakRef = new WeakReference<>(this);
                    double finalDuration = duration;
                    // The status text is queued on the task queue and holds the activity only
                    // weakly.
                    getTaskQueue().addOperation(new StatusTextUpdater(weakRef, message, finalDuration, 0));
                }
            }
        }
    }

    /**
     * The hang-up runnable is posted to the background executor. The peer connection is set up
     * again when enabling and asked for an answer when disabling.
     */
    @Override
    public final void setStreamingEnabled(boolean enabled) {
        BackgroundExecutor.post(new HangUpRunnable(this, enabled, 1));
        PeerConnectionClient peerConnectionClient = getPeerConnectionClient();
        if (peerConnectionClient != null) {
            if (enabled) {
                peerConnectionClient.scheduleSetup();
            } else {
                peerConnectionClient.requestAnswer();
            }
        }
    }

    @Override
    public final void sendChatMessage(String messageText) {
        // Whitespace-only text is trimmed to empty and dropped.
        messageText = messageText.trim();
        if (TextUtils.isEmpty(messageText)) {
            return;
        }

        Company company = PersistenceStore.getDefaultCompany();
        if (company == null) {
            return;
        }

        // Determine appropriate user ID
        String userId = null;
        {
            // An expert session sends as the default expert; otherwise the stored default customer
            // id is used. With no id the message is dropped silently.
            if (PersistenceStore.isExpertModeActive()) {
                // Expert logged in. Send message as the expert.
                Expert expert = PersistenceStore.getDefaultExpert();
                if (expert != null) {
                    userId = expert.uniqueID;
                }
            } else {
                userId = PersistenceManager.getString("default_customer");
            }
            if (userId == null) {
                return;
            }
        }

        String companyCode = company.code;
        // One timestamp is used for both the message date and the client id passed as quote id, so
        // the two match.
        Date now = new Date();

        ChatMessage2 message = ChatMessage2.createTextContent(messageText);
        message.setDate(now);
        message.setCompanyCode(companyCode);
        message.setParticipant(new StringPair(companyCode, userId));
        message.setQuoteId(ChatRoomMessage.buildClientId(now));
        // Saved asynchronously with no completion callback, so failures are not reported here.
        ChatRoomsStore.saveMessageAsync(message, null);
    }

    @Override
    public final Trackable addLine(ArrayList anchors) {
        return createLineTrackable(anchors);
    }

    /**
     * Ratios from other sessions are ignored; only this activity's session is sent to the remote
     * side.
     */
    @Override
    public final void onViewportRatioChanged(AssistanceSession session, float ratio) {
        if (session == assistanceSession) {
            getSignalingClient().sendMessage("viewportratio", ratio, false);
        }
    }

    @Override
    public final Trackable addText(Trackable trackable, String message, Integer color) {
        createTextTrackable(trackable, message, color);
        return trackable;
    }

    /**
     * Only INCOMING_FROM_EXPERT uses the incoming language; every other direction gets the
     * outgoing one.
     */
    @Override
    public final Language getLanguage(ChatDirection direction) {
        TranslationSettings info = assistanceSession.getTranslationSettings();
        return (direction == ChatDirection.INCOMING_FROM_EXPERT) ?
                info.incoming :
                info.outgoing;
    }

    @Override
    public final void immersePoint(Geometry.Point point, Blocks.Completion completionHandler) {
        immersePointTrackable(point, completionHandler);
    }

    @Override
    public final float getSampleAspectRatio() {
        return InputManager.getSAR();
    }

    /**
     * Recomputes the viewport ratio from the measured layout, with the same zero-size guard as
     * setUpViews.
     */
    @Override
    public final void onLayoutChanged(PercentFrameLayout layout, boolean changed, int left, int top, int right, int bottom) {
        super.onLayoutChanged(layout, changed, left, top, right, bottom);
        BoardScreenBaseBinding binding = getBinding();
        if (binding != null) {
            View view = binding.percentLayout;
            int width = view.getWidth();
            int height = view.getHeight();
            if (width > 0 && height > 0) {
                assistanceSession.setViewportRatio((float) width / height);
            }
        }
    }

    /**
     * The hang-up runnable runs on the UI thread, carrying whether the restart is temporary.
     */
    @Override
    public final void restart(boolean isTempRestart) {
        runOnUiThread(new HangUpRunnable(this, isTempRestart, 0));
    }

    @Override
    public final void onMeetingStopped() {
        Logger2.info(this, "WEBRTC: Meeting stopped.");
        OverlayFragment fragment = (OverlayFragment) super.getAssistanceFragment();
        if (fragment != null) {
            fragment.setMeetingActive(false);
        }
        Logger2.info(this, "WEBRTC Meeting status changed. Rejuvenating RTC connection.");
        runOnUiThread(new WebRtcActionRunnable(this, 2));
        scheduleOnUiThread(new WebRtcActionRunnable(this, 0), 200L);
    }

    @Override
    public final void handleIceCandidate(IceCandidate candidate) {
        runOnUiThread(new AssistanceTaskRunnable2(this, 8, candidate));
    }

    @Override
    public final void onModeToggled(AssistanceFragment sourceFragment, AssistanceMode mode, boolean freezed) {
        super.onModeToggled(sourceFragment, mode, freezed);
        // The flag is cleared before sending, so the freeze state is sent once per enable. This
        // side's camera is the one that freezes, also when its own HUD asked for the freeze, and
        // the state it reached is sent.
        if (isFreezeSyncEnabled()) {
            setFreezeSyncEnabled(false);
            setModeEnabled(AssistanceMode.FREEZE, freezed);
            getSignalingClient().sendMessage("freezed", isFreezeActive(), false);
        }
    }

    @Override
    public final void onProjectionChanged(float[] projectionMatrix, float viewportWidth, float viewportHeight) {

    }

    /**
     * Incoming changes are applied locally only while the meeting is not in MEETING_STARTED. The
     * full current feature set is sent to the remote side in every case.
     */
    @Override
    public final void onFeaturesChanged(FeaturesChange change) {
        if (meetingSession.getState() != MeetingState.MEETING_STARTED)
            applyFeatures(change);
        AssistanceContext client = getSignalingClient();
        AssistanceFeatures options = getFeatures();
        client.sendMessage("features", options.toJson(), false);
    }

    /**
     * Same anchor creation as prepareAnchor; the board view and id are not used.
     */
    @Override
    public final void prepareBoardAnchor(BoardView view, String id, Geometry.Point anchor, Blocks.Completion completionHandler) {
        Trackable trackable = createTrackable(anchor, 2, 256, 0L);
        if (trackable != null) {
            completionHandler.executeWithResult(trackable);
        } else {
            String errorMessage = "Failed to prepare anchor 3D.";
            completionHandler.executeWithError(new com.jackfelle.jfkit.data.Error(1,
                    getErrorDomain(), errorMessage, null), false);
        }
    }

    /**
     * AR needs the AR feature and camera 0, active or pending. Freeze is refused only on camera 1
     * on devices other than the singled-out model. Every other mode counts as supported.
     */
    @Override
    public final boolean isModeSupported(AssistanceMode assistanceMode) {
        if (assistanceMode == AssistanceMode.AUGMENTED_REALITY) {
            boolean arEnabled = getFeatures().isAugmentedRealityEnabled();
            boolean firstCameraActivated = InputManager.getActiveOrPendingCamera() == 0;
            return arEnabled && firstCameraActivated;
        } else if (assistanceMode == AssistanceMode.FREEZE) {
            int activeCamera = InputManager.getActiveOrPendingCamera();
            boolean isEpson = DeviceInfo.MODEL == DeviceInfo.EPSON_BOIC400;
            boolean frozenUnsupported = !isEpson && activeCamera == 1;
            return !frozenUnsupported;
        } else {
            return true;
        }
    }

    /**
     * Camera changes are handled on the UI thread.
     */
    @Override
    public final void onCameraChanged(AssistanceContext client, boolean success) {
        runOnUiThread(new ArToggleRunnable(this, client, success, 0));
    }

    @Override
    public final void onMainViewChanged(View view) {
        super.onMainViewChanged(view);
        // Marks the main view as selected exactly when the new view is the current main view.
        setMainViewSelected(view == getMainView());
    }

    @Override
    public final Trackable addArrow(Geometry.Point head, Geometry.Point tail) {
        return createArrowTrackable(head, tail);
    }

    @Override
    public final Trackable addBlink(Geometry.Point anchor, float height) {
        return createBlinkTrackable(anchor, height);
    }

    @Override
    public final boolean isArAvailable() {
        return isArSupported();
    }

    /**
     * Converts the point from view points to pixels and rounds it, then extends the native
     * trackable's path to it.
     */
    public final void continueTrackable(Trackable trackable, Geometry.Point anchor2) {
        float x = Utilities.getPixelsFromPoints(this, anchor2.getX());
        float y = Utilities.getPixelsFromPoints(this, anchor2.getY());

        long itemId = trackable.id;
        InputManager.continueTrackable(itemId, Math.round(x), Math.round(y));
    }

    /**
     * Native logging is redirected and the camera listener installed before super.onCreate, so
     * events during creation are covered. The audio router and observer are created afterwards.
     */
    @Override
    public void onCreate(Bundle bundle) {
        NativeLogger.redirect(InputManager.nativeLogFD());
        InputManager.setCameraChangeListener(this);
        super.onCreate(bundle);
        audioSession = new AudioRouter(this);
        objectObserver = new ObjectObserver(this);
        // awaitReady follows setUp directly; isArSupported and hasMultipleCameras call it again
        // before they query the camera system.
        CameraSystem.setUp();
        CameraSystem.awaitReady();
        if (AppContext.getContext().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) {
            LocationService tracker = this.locationService;
            if (tracker != null) {
                BackgroundExecutor.post(new org.wonday.pdf.a_2(tracker, 24, null));
            }
        }
    }

    /**
     * Teardown order: detach the camera listener, leave without forcing, tear down the camera
     * system once, drop cached models, run the superclass, and close the native log last.
     */
    @Override
    public final void onDestroy() {
        InputManager.setCameraChangeListener(null);
        exitAssistance(false);
        if (objectObserver != null) {
            CameraSystem.tearDown();
            objectObserver = null;
        }
        TrackableModels.cache.clear();
        super.onDestroy();
        InputManager.nativeLogClose();
    }

    /**
     * Marks the activity inactive. The stream is answered down only in photo sharing or with no
     * mode; other modes return and keep streaming. The fragment must exist here, because its mode
     * is read without a null check.
     */
    @Override
    public final void onPause() {
        super.onPause();
        active = false;
        AssistanceMode mode = ((OverlayFragment) super.getAssistanceFragment()).getAssistanceMode();
        boolean photoSharing = mode == AssistanceMode.PHOTO_SHARING;
        boolean noMode = mode == AssistanceMode.NONE;
        if (!photoSharing && !noMode) {
            return;
        }
        PeerConnectionClient peerConnectionClient = getPeerConnectionClient();
        if (peerConnectionClient != null) {
            peerConnectionClient.requestAnswer();
        }
    }

    /**
     * Sets up the peer connection again only when coming back from inactive.
     */
    @Override
    public final void onResume() {
        super.onResume();
        boolean wasActive = this.active;
        this.active = true;
        if (!wasActive) {
            PeerConnectionClient peerConnectionClient = getPeerConnectionClient();
            if (peerConnectionClient != null) {
                peerConnectionClient.scheduleSetup();
            }
        }
    }

    /**
     * Each time signalling becomes STABLE, the session state is sent again. Demo devices resend
     * the demo flag and a bandwidth preset (preset 0 in demo mode, 2 otherwise). Exposure is
     * resent and applied locally, and muting is restored on the background executor.
     */
    @Override
    public final void onSignalingChange(PeerConnection.SignalingState state) {
        super.onSignalingChange(state);
        if (state == PeerConnection.SignalingState.STABLE) {
            if (isDemoSupported()) {
                sendRemoteCommand(isDemoMode(), "demo");
                sendRemoteCommand(isDemoMode() ? BandwidthParameters.getPreset(0) : BandwidthParameters.getPreset(2), "videoParm");
            }
            sendRemoteCommand(exposurePercentage, "exposure");
            InputManager.setCameraExposure(exposurePercentage / 100.0F);
            if (isMuted()) {
                Logger2.debug(this, "STATE RESTORE Audio muting");
                BackgroundExecutor.post(new WebRtcActionRunnable(this, 6));
            }
        }
    }

    @Override
    public final boolean isArApplicable() {
        return isArSupported();
    }

    /**
     * Bit 1 is always ORed into the flags, so 256 becomes 257 and 0 becomes 1. A returned id of 0
     * means creation failed and yields null. Coordinates are rounded pixels.
     */
    public final Trackable createTrackable(Geometry.Point anchor, int orientation, int flags, long modelId) {
        // Convert from view points to scaled pixels.
        float x = Utilities.getPixelsFromPoints(this, anchor.getX());
        float y = Utilities.getPixelsFromPoints(this, anchor.getY());

        long trackableId = InputManager.createTrackable(Math.round(x), Math.round(y), flags | 1, orientation, modelId);
        if (trackableId == 0L) {
            return null;
        }
        return new Trackable(anchor, trackableId, new ActionCallback(0));
    }

    /**
     * Phones always allow demo mode; wearables only with WEARABLE_DEMO.
     */
    @Override
    public final boolean supportsDemoMode() {
        return !DeviceInfo.IS_WEARABLE || DeviceInfo.WEARABLE_DEMO;
    }

    /**
     * Waits for the camera system first. Wearables without WEARABLE_AR return false. Forced AR
     * tracking in settings returns true without any native check; otherwise the result depends on
     * the condition below, including InputManager.isARTrackingSupported().
     */
    public final boolean isArSupported() {
        CameraSystem.awaitReady();
        if (!DeviceInfo.IS_WEARABLE || DeviceInfo.WEARABLE_AR) {
            if (!AppContext.getSettings().isArTrackingForced()) {
                AppContext.getSettings();
                AppConstantsProvider.getInstance();
                if (TextUtils.isEmpty("sw4RFXXSEeoBiwcYUUfOfl843ruopCL5kRJ70Hq4gportd8YGKGdltTCOZclUs2LMxe5auQgmPr3any0vhx5L9l5l+B/bywYaTZD2LA+hy0ptQyayc0XX2Wi35TFORitN6ANSK0uZ/HJ+YilxcPtVMYzbo3uLP+nzRkFtMzPy8JTYWx0ZWRfXzlZzogNrq4NF2XrbS3VvyKxfAE7s2L0poQnRkvM1axPPKxuvOwnzbeMIhiPtH4XvYX1IwDBE8E5XuCr59q2ja8RYgAPjR5gBImHQlE2TPvfaHTB5ZTQFZq774Czj2VeDYA9JmWJJZWaxSOTxaC1BxZdN8r4iVai6m70z93yHFuczLisg4sYlP3TjE0FWDY2cjA99Q3o4DI3bviTXy1Nl0CB8AaqvxHQ5Bkn9iZt2l+0cGiPCmSjXegUweJG5ZGMqB2tLGQ83Ljg08gdgelzbc/Sw7jLQeXwEoLs+lL8k3agSr1rNN7UjuBn08h6iJl8nfjBJy8h1Hjrakx90YPB0jxyY5ttK0eU3rnKc8mxXPAzQkLGZiJ+XUcyba4oaDVDC1ykrPQ8uAiL7ylXtTeSK7zBFTLGPjlaN4szbjC8XJT7qZs2uFOMv7mjJ/+ZI9QG78q2Y8F7ANWGa2KD0mnYRKax7+nd/iD01AkspD8guBaIjDFNZB6gXVAjd2sNQy4nFDxY4rSsgMcQkMpwZlwGWdVEsJ/uMCdaaZ01pa4BTzK/QvhL7UKavXoxUrOzsNuTFKZ3dewHnJSvdCG+L9ppfjcigOW7lyUTURn32La4GiUoVsOBgUu6WN+uUiwroPur8BxVmE/DTsSbhpMiwxFYBMuPk+Xevc6muA==")
                        || !InputManager.isARTrackingSupported()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final Trackable drawLine(ArrayList points) {
        return createLineTrackable(points);
    }

    @Override
    public final void refreshCameraSystem() {
        CameraSystem.refresh();
    }

    /**
     * An unchanged state is ignored. A disconnect always reports CRITICAL, and a reconnect
     * restores the last measured quality.
     */
    @Override
    public final void setConnected(boolean connected) {
        if (isConnected() == connected)
            return;

        super.setConnected(connected);

        updateConnectionQuality(connected ? getConnectionQuality() : ConnectionQuality.CRITICAL);
    }

    /**
     * Reconnecting is started on the background executor, not on the caller's thread.
     */
    @Override
    public final void reconnect() {
        BackgroundExecutor.post(new WebRtcActionRunnable(this, 3));
    }

    @Override
    public final void onHistoryUpdated(boolean moveMessageToBottom) {
    }

    /**
     * The superclass stores the quality first, then the overlay is updated on the UI thread.
     */
    @Override
    public final void updateConnectionQuality(ConnectionQuality quality) {
        super.updateConnectionQuality(quality);
        runOnUiThread(new AssistanceTaskRunnable2(this, 9, quality));
    }

    @Override
    public final boolean isMarkApplicable() {
        return true;
    }

    @Override
    public final void immerseBoardPoint(BoardView view, String id, Geometry.Point anchor, Blocks.Completion completionHandler) {
        immersePointTrackable(anchor, completionHandler);
    }

    /**
     * Waits for the camera system so the camera count is read only after setup.
     */
    @Override
    public final boolean hasMultipleCameras() {
        CameraSystem.awaitReady();
        return InputManager.getCameraCount() > 1;
    }

    @Override
    public final Trackable addImage(Geometry.Rect boundingRect, int drawableResId) {
        return createImageTrackable(boundingRect, drawableResId);
    }

    @Override
    public final boolean canScreenSharing() {
        return !DeviceInfo.IS_WEARABLE || DeviceInfo.WEARABLE_SCREEN_SHARING;
    }

    /**
     * The peer configuration is applied and the client registered only when both the RtcClient and
     * the configuration exist.
     */
    @Override
    public final void applyConfiguration() {
        super.applyConfiguration();
        RtcClient rtcClient = getRtcClient();
        if (rtcClient != null) {
            AssistanceStarted config = getConfiguration();
            if (config != null) {
                rtcClient.setPeerConfiguration(config, false);
                getCoreManager().registerRtcClient(rtcClient);
            }
        }
    }

    @Override
    public final boolean canFileSharing() {
        return !DeviceInfo.IS_WEARABLE || DeviceInfo.WEARABLE_FILE_SHARING;
    }

    /**
     * While disconnected, any measured quality is reported as CRITICAL.
     */
    @Override
    public final void onConnectionQualityMeasured(ConnectionQuality quality) {
        super.onConnectionQualityMeasured(quality);
        updateConnectionQuality(!isConnected() ? ConnectionQuality.CRITICAL : quality);
    }

    /**
     * Fixed height of 28 points; createBlinkTrackable puts the follow point 14 points above the
     * anchor.
     */
    @Override
    public final Trackable drawBlink(Geometry.Point anchor) {
        float height = 28;
        return createBlinkTrackable(anchor, height);
    }

    /**
     * The identity fields are read now, not when the finish runs. A docked stream delays the
     * finish by 1000 ms; otherwise it is posted with no delay. Either way it runs on the
     * background executor.
     */
    @Override
    public final void exitAssistance(boolean force) {
        String companyCode = getCompanyCode();
        String companyName = getCompanyName();
        String firstName = getFirstName();
        String lastName = getLastName();
        String operator = getOperatorCode();
        FinishCallTask finishBlock = new FinishCallTask(this, companyCode, companyName, operator, firstName, lastName, force, 0);
        long delay;
        if (!isStreamDocked()) {
            delay = 0L;
        } else {
            if (dockedStreamHidden) {
                Logger2.warning(this, "TIMER setDockedStreamHidden: setting ");
                dockedStreamHidden = false;
                runOnUiThread(new WebRtcActionRunnable(this, 16));
            }
            delay = 1000L;
        }
        BackgroundExecutor.postDelayed(finishBlock, delay);
    }

    /**
     * Without a started tracker, the request fails at once with code Integer.MAX_VALUE and a null
     * message. Otherwise the point is converted to pixels, and the tracker's result comes back
     * through a callback that wraps the completion handler.
     */
    public final void immersePointTrackable(Geometry.Point point, Blocks.Completion completionHandler) {
        InputBackendTracker tracker = arTracker;
        if (tracker == null || tracker.isStarted() == false) {
            completionHandler.executeWithError(new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE,
                    getErrorDomain(), null, null), true);
            return;
        }

        // convert to scaled pixels
        float x = Utilities.getPixelsFromPoints(this, point.getX());
        float y = Utilities.getPixelsFromPoints(this, point.getY());

        tracker.immersePoint(x, y, new LocationCallback(this, 11, completionHandler));
    }

    /**
     * Does nothing while no frame processor exists. If registering the one-shot callback throws
     * anything, the error is logged and the failure block built around the same callback is
     * invoked.
     */
    public final void requestOneShotFrame(LocationCallback callback) {
        BarcodeScannerController frameProcessor = this.oneShotFrameSource;
        if (frameProcessor == null) {
            return;
        }
        WeakReference<WebRtcMeetingActivity> weakRef = new WeakReference<>(this);
        DeferredActionBlock failureBlock = new DeferredActionBlock(weakRef, 4, callback);
        LogTagSupplier logTag = new LogTagSupplier(getLogTag());
        try {
            InputManager.setOneShotFrameCallback(new ExpertSessionCallback(this, frameProcessor, callback, failureBlock, logTag));
        } catch (Throwable throwable) {
            Logger2.error(logTag, "InputManager failed to set one-shot frame callback.");
            failureBlock.b();
        }
    }

    // Give the static helpers access to the superclass implementations.
    private AssistanceFragment superAssistanceFragment() {
        return super.getAssistanceFragment();
    }

    private void superSetPeerConnectionClient(PeerConnectionClient client) {
        super.setPeerConnectionClient(client);
    }

    private void superOnCameraChanged(AssistanceContext client, boolean success) {
        super.onCameraChanged(client, success);
    }

    /**
     * The sphere model is loaded once under the key "mark" and reused afterwards. The follow point
     * is half the height above the anchor: anchor (100, 200) with height 18 gives (100, 191). A
     * null trackable is logged and returned as null.
     */
    public final Trackable createMarkTrackable(Geometry.Point anchor, float height) {
        Map<String, TrackableModel> models = TrackableModels.cache;
        String key = "mark";
        TrackableModel model = models.get(key);
        if (model == null) {
            long id = InputManager.loadModel(getAssets(), "models/sphere.raw");
            NativeHandleReleaser freeAction = new ActionCallback(1);
            model = new TrackableModel(id, freeAction);
            models.put(key, model);
        }
        Trackable trackable = createTrackable(anchor, 1, 256, model.handle);
        if (trackable != null) {
            float x = anchor.getX();
            float y = anchor.getY() - height / 2;

            Geometry.Point anchor2 = new Geometry.Point(x, y);
            continueTrackable(trackable, anchor2);

            String logMessage = String.format(Locale.US, "Created trackable for 3D mark. [anchor = '%s'; height = '%s']",
                    anchor, height);
            Logger2.debug(this, logMessage);
        } else {
            String logMessage = String.format(Locale.US, "Failed to create trackable for 3D mark. [anchor = '%s'; height = '%s']",
                    anchor, height);
            Logger2.error(this, logMessage);
        }
        return trackable;
    }

    /**
     * Uses the same sphere file as marks but caches it under its own key "blink", so it becomes a
     * separate native model. The flags value is passed to createTrackable unchanged, apart from
     * the low bit that call adds.
     */
    public final Trackable createBlinkTrackable(Geometry.Point anchor, float height) {
        Map<String, TrackableModel> models = TrackableModels.cache;
        String key = "blink";
        TrackableModel model = models.get(key);
        if (model == null) {
            long id = InputManager.loadModel(getAssets(), "models/sphere.raw");
            NativeHandleReleaser freeAction = new ActionCallback(1);
            model = new TrackableModel(id, freeAction);
            models.put(key, model);
        }

        int flags = 27787520;
        Trackable trackable = createTrackable(anchor, 1, flags, model.handle);
        if (trackable != null) {
            float x = anchor.getX();
            float y = anchor.getY() - height / 2;

            Geometry.Point anchor2 = new Geometry.Point(x, y);
            continueTrackable(trackable, anchor2);

            String logMessage = String.format(Locale.US, "Created trackable for 3D blink. [anchor = '%s'; height = '%s']",
                    anchor, height);
            Logger2.debug(this, logMessage);
        } else {
            String logMessage = String.format(Locale.US, "Failed to create trackable for 3D blink. [anchor = '%s'; height = '%s']",
                    anchor, height);
            Logger2.error(this, logMessage);
        }
        return trackable;
    }

    /**
     * The arrow starts at the head point and its path is extended to the tail, using the model
     * cached under "arrow".
     */
    public final Trackable createArrowTrackable(Geometry.Point head, Geometry.Point tail) {
        Map<String, TrackableModel> models = TrackableModels.cache;
        String key = "arrow";
        TrackableModel model = models.get(key);
        if (model == null) {
            long id = InputManager.loadModel(getAssets(), "models/arrow-down.raw");
            NativeHandleReleaser freeAction = new ActionCallback(1);
            model = new TrackableModel(id, freeAction);
            models.put(key, model);
        }
        Trackable trackable = createTrackable(head, 1, 256, model.handle);
        if (trackable != null) {
            continueTrackable(trackable, tail);

            String logMessage = String.format(Locale.US, "Created trackable for 3D arrow. [head = '%s'; tail = '%s']",
                    head, tail);
            Logger2.debug(this, logMessage);
        } else {
            String logMessage = String.format(Locale.US, "Failed to create trackable for 3D arrow. [head = '%s'; tail = '%s']",
                    head, tail);
            Logger2.error(this, logMessage);
        }
        return trackable;
    }

    /**
     * Values 1 to 9 map to "round-N", so 3 gives the key "symbol: round-3" and the file
     * models/round-3.raw. Three drawable ids map to named symbols. Any other value finds no model,
     * is logged, and returns null without creating a trackable. The follow point is the full
     * height above the anchor.
     */
    public final Trackable createSymbolTrackable(Geometry.Point anchor, float height, int drawableResId) {
        String resourceName = null;
        if (drawableResId > 0 && drawableResId < 10) {
            resourceName = String.format(Locale.US, "round-%d", drawableResId);
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image) {
            resourceName = "round-question";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image) {
            resourceName = "round-check";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image) {
            resourceName = "round-cross";
        }

        String key = resourceName != null ? String.format(Locale.US, "symbol: %s", resourceName) : null;
        TrackableModel model = null;
        if (key != null) {
            Map<String, TrackableModel> models = TrackableModels.cache;
            model = models.get(key);
            if (model == null) {
                long id = InputManager.loadModel(getAssets(), "models/" + resourceName + ".raw");
                NativeHandleReleaser freeAction = new ActionCallback(1);
                model = new TrackableModel(id, freeAction);
                models.put(key, model);
            }
        }

        if (model == null) {
            String logMessage = String.format(Locale.US, "Failed to load model for 3D symbol. [anchor = '%s'; height = '%s']",
                    anchor, height);
            Logger2.error(this, logMessage);
            return null;
        }

        Trackable trackable = createTrackable(anchor, 2, 256, model.handle);
        if (trackable != null) {
            float x = anchor.getX();
            float y = anchor.getY() - height;
            Geometry.Point anchor2 = new Geometry.Point(x, y);
            continueTrackable(trackable, anchor2);

            String logMessage = String.format(Locale.US, "Created trackable for 3D symbol. [anchor = '%s'; height = '%s']",
                    anchor, height);
            Logger2.debug(this, logMessage);
        } else {
            String logMessage = String.format(Locale.US, "Failed to create trackable for 3D symbol. [anchor = '%s'; height = '%s']",
                    anchor, height);
            Logger2.error(this, logMessage);
        }
        return trackable;
    }

    /**
     * Each supported drawable id maps to a model file name. Unmapped ids find no model and return
     * null after logging.
     */
    public final Trackable createImageTrackable(Geometry.Rect boundingRect, int drawableResId) {
        String resourceName = null;
        if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image) {
            resourceName = "round-boots";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image) {
            resourceName = "round-face-w-headphones";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image) {
            resourceName = "round-face-w-glasses";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image) {
            resourceName = "round-gloves";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image) {
            resourceName = "danger-cross";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image) {
            resourceName = "danger-death";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image) {
            resourceName = "triangle-exclamation";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image) {
            resourceName = "triangle-danger";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image) {
            resourceName = "triangle-fall-back";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image) {
            resourceName = "triangle-fire";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image) {
            resourceName = "triangle-power";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image) {
            resourceName = "triangle-heat";
        } else if (drawableResId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image) {
            resourceName = "triangle-fall-front";
        } else if (drawableResId == R.drawable.assistance_drawing_arrow_spinning_clockwise) {
            resourceName = "arrow-cw";
        } else if (drawableResId == R.drawable.assistance_drawing_arrow_spinning_counterclockwise) {
            resourceName = "arrow-ccw";
        }

        String key = resourceName != null ? String.format(Locale.US, "image: %s", resourceName) : null;
        TrackableModel model = null;
        if (key != null) {
            Map<String, TrackableModel> models = TrackableModels.cache;
            model = models.get(key);
            if (model == null) {
                long id = InputManager.loadModel(getAssets(), "models/" + resourceName + ".raw");
                NativeHandleReleaser freeAction = new ActionCallback(1);
                model = new TrackableModel(id, freeAction);
                models.put(key, model);
            }
        }

        if (model == null) {
            String logMessage = String.format(Locale.US, "Failed to load model for 3D image. [boundingRect = '%s']",
                    boundingRect);
            Logger2.error(this, logMessage);
            return null;
        }

        Geometry.Point anchor;
        float height;
        int flags;
        // The two spinning arrows anchor at the rect origin and use half the rect height, each
        // with its own flags value.
        if (drawableResId == R.drawable.assistance_drawing_arrow_spinning_clockwise) {
            anchor = boundingRect.getOrigin();
            height = boundingRect.getSize().getHeight() / 2;
            flags = 4980992;
        } else if (drawableResId == R.drawable.assistance_drawing_arrow_spinning_counterclockwise) {
            anchor = boundingRect.getOrigin();
            height = boundingRect.getSize().getHeight() / 2;
            flags = 4456704;
        } else {
            // Other images anchor at the left edge, one height below the top-left vertex, and the
            // follow point goes back up by that height. A top at y 20 with height 40 gives anchor
            // y 60 and follow y 20.
            height = boundingRect.getSize().getHeight();
            float x = boundingRect.getOrigin().getX();
            float y = boundingRect.getTopLeftVertex().getY() + height;
            anchor = new Geometry.Point(x, y);
            flags = 256;
        }
        Trackable trackable = createTrackable(anchor, 2, flags, model.handle);
        if (trackable != null) {
            float x = anchor.getX();
            float y = anchor.getY() - height;
            Geometry.Point anchor2 = new Geometry.Point(x, y);
            continueTrackable(trackable, anchor2);

            String logMessage = String.format(Locale.US, "Created trackable for 3D image. [boundingRect = '%s']", boundingRect);
            Logger2.debug(this, logMessage);
        } else {
            String logMessage = String.format(Locale.US, "Failed to create trackable for 3D image. [boundingRect = '%s']", boundingRect);
            Logger2.error(this, logMessage);
        }
        return trackable;
    }

    /**
     * Models are cached by color and text, so the same text in another color gets its own model. A
     * null color becomes white only when a model is created, while the key still uses "null". The
     * existing trackable is switched to this model rather than a new one being created.
     */
    public final void createTextTrackable(Trackable trackable, String text, Integer color) {
        String key = "text (" + color + "): " + text;
        Map<String, TrackableModel> models = TrackableModels.cache;
        TrackableModel model = models.get(key);
        if (model == null) {
            if (color == null) {
                color = Color.WHITE;
            }
            long id = InputManager.createTextModel(text, color);
            NativeHandleReleaser freeAction = new ActionCallback(1);
            model = new TrackableModel(id, freeAction);
            models.put(key, model);
        }

        long modelId = model.handle;
        int flags = 257;
        InputManager.updateTrackable(trackable.id, flags, 2, modelId);

        Geometry.Point anchor = trackable.anchor;
        float x = anchor.getX();
        float y = anchor.getY();

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity divided by density is the font scale, so the text sits 16 points above the
        // anchor times that scale; a font scale of 1.25 gives 20 points.
        float offsetPixels = 16 * metrics.scaledDensity;
        offsetPixels /= metrics.density;
        y -= offsetPixels;
        Geometry.Point anchor2 = new Geometry.Point(x, y);
        continueTrackable(trackable, anchor2);

        String logMessage = String.format(Locale.US, "Created trackable for 3D text. [anchor = '%s'; text = '%s']",
                trackable.anchor, text);
        Logger2.debug(this, logMessage);
    }

    /**
     * The first point creates the trackable with no model; each later point extends it. If
     * creation fails, the next point tries again. An empty list returns null after an error log.
     */
    public final Trackable createLineTrackable(ArrayList anchors) {
        Trackable trackable = null;
        for (Object item : anchors) {
            Geometry.Point anchor = (Geometry.Point) item;
            if (trackable == null) {
                trackable = createTrackable(anchor, 0, 0, 0L);
            } else {
                continueTrackable(trackable, anchor);
            }
        }
        Geometry.Point origin = (Geometry.Point) Utilities.getFirstListItem(anchors);
        Geometry.Point end = (Geometry.Point) Utilities.f(anchors);
        if (trackable != null) {
            String logMessage = String.format(Locale.US, "Created trackable for 3D line. [origin = '%s', end = '%s']",
                    origin, end);
            Logger2.debug(this, logMessage);
        } else {
            String logMessage = String.format(Locale.US, "Failed to create trackable for 3D line. [origin = '%s', end = '%s']",
                    origin, end);
            Logger2.error(this, logMessage);
        }
        return trackable;
    }

    /**
     * Static, so one resolved accent color is shared by every instance in the process.
     */
    private static Integer actyGreenColor;

    private static Integer cachedColor;
}
