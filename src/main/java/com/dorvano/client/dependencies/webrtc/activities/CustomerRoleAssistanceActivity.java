/*
 * Drives the customer side of a live WebRTC assistance session. It reads the session configuration
 * from the launching intent and creates the signaling client. When room parameters arrive it
 * builds the peer connection and exchanges offers, answers and ICE candidates with the remote end.
 * Camera, torch, exposure, zoom, freeze, barcode scanning and AR tracking go through the static
 * InputManager, while remote commands and shapes arrive through protocol-handler and board-view
 * callbacks that mostly hop onto the UI thread. Shared flags such as _resumed, _isError,
 * _shouldReconnect and _restoreCameraOnNextStartup tie the lifecycle, error and disconnect paths
 * together, and disconnect ends by setting a result intent and finishing the activity.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.dorvano.assistance.MeetingHandler;
import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppPermissions;
import com.dorvano.client.dependencies.webrtc.AssistanceCapabilities;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.BandwidthParameters;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.data.Feature;
import com.dorvano.client.dependencies.webrtc.data.shapes.ArrowShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LineShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.MarkerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.OvalShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.PointShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.RectShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.client.dependencies.webrtc.data.shapes.TextShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.old.Size;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHUDFragment;
import com.dorvano.client.dependencies.webrtc.fragments.CustomerAssistanceHUDFragment;
import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.client.dependencies.webrtc.util.OnCallEvents;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.wikitude.TransformationHelper;
import com.dorvano.client.dependencies.zxing.BarCodeScannerFragment;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.utilities.ActyRTCClient;
import com.dorvano.client.utilities.AppRTCClient;
import com.dorvano.client.video.ARListener;
import com.dorvano.client.video.InputManager;
import com.dorvano.client.video.tracker.TrackingBackend;
import com.dorvano.core.location.LocationManager;
import com.dorvano.core.managers.CoreManager;
import com.dorvano.core.utilities.MessageHandler;
import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldCustomer;
import com.dorvano.logs.Logger;
import com.dorvano.network.http.HTTPFrontEndController;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.Handlers;
import com.dorvano.utilities.IristickMonitor;
import com.dorvano.utilities.JSON;
import com.google.zxing.Result;
import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.support.app.IristickApp;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public abstract class CustomerRoleAssistanceActivity<CM extends CoreManager<?, ?, ?, ?>> extends AssistanceActivity<CM> implements InputManager.CameraChangeListener, OnCallEvents
{
    // Static, so every instance shares the colors resolved by getDefaultLocalShapeColor and
    // getDefaultRemoteShapeColor; each stays null until a resource lookup succeeds.
    private static Integer _defaultLocalShapeColor = null;
    private static Integer _defaultRemoteShapeColor = null;

    // Built on first access with this activity as owner, so addObserver in onCreate and
    // removeObserver in onDestroy receive the same observer instance.
    private final ParameterizedLazy<IristickMonitorObserver, CustomerRoleAssistanceActivity<CM>> _iristickMonitorObserver = ParameterizedLazy.newInstance(IristickMonitorObserver::new);
    protected IristickMonitorObserver getIristickMonitorObserver()
    {
        return _iristickMonitorObserver.get(this);
    }

    // Set by paths that want the camera and mute state brought back on the next launch (a paused
    // session, or a critical error before resume); onPause persists it and readIntentExtras reads
    // it back, then clears it.
    private boolean _restoreCameraOnNextStartup;
    // Camera ID used when nothing is restored; readIntentExtras changes it to 0 when the
    // useBackCamera extra is true.
    private int _startupCamera = 1;

    // Non-null only between startAR and stopAR; every 3D anchor method checks both this reference
    // and isStarted before asking it to immerse a screen point.
    private TrackingBackend arTracker;
    // Turns AR tracking callbacks into board-view state and outgoing transformation matrices. UI
    // work is posted to the main handler and the activity is reached through weakOwner, so
    // callbacks that arrive after the activity is gone become no-ops.
    private final ARListener _wikitudeListener = new ARListener()
    {
        private final WeakReference<CustomerRoleAssistanceActivity<CM>> weakOwner = new WeakReference<>(CustomerRoleAssistanceActivity.this);
        // True from onTrackingStarted until the tracker is destroyed; it gates both the delayed
        // overlay hide and the tracking lost/regained notifications.
        private boolean trackingActive = false;
        // While the initialization overlay is marked visible, onUpdateMatrices leaves shape
        // visibility untouched.
        private boolean initOverlayVisible = false;
        // Uptime in milliseconds after which the initialization overlay may be dismissed;
        // onTrackingInitalized sets it 6000 ms ahead.
        private long overlayStopTime;

        @Override
        public void onTracked(float[] arCameraViewMatrix, float[] arProjectionMatrix, float width, float height)
        {
            onUpdateMatrices(arCameraViewMatrix, arProjectionMatrix, width, height);
        }


        // The tracking overlay is created even if the activity is already gone; only the board
        // notification, which receives overlayStopTime, needs the activity.
        private void showInitOverlay() {
            initOverlayVisible = true;
            InputManager.createTrackingOverlay();

            CustomerRoleAssistanceActivity<CM> activity = weakOwner.get();
            if (activity == null) {
                return;
            }
            activity.getBoardView().showTrackingInitNotification(overlayStopTime);
        }

        // The initOverlayVisible guard makes repeated calls tear the overlay down only once; the
        // board view is also cleared of its shapes.
        private void hideInitOverlay() {
            if (!initOverlayVisible)
                return;

            initOverlayVisible = false;
            InputManager.destroyTrackingOverlay();

            CustomerRoleAssistanceActivity<CM> activity = weakOwner.get();
            if (activity == null) {
                return;
            }
            activity.getBoardView().hideTrackingNotification();
            activity.clearBoardView();
        }

        @Override
        public void onTrackingInitalized(boolean startOverlay) {
            // Example: initialized at uptime 10000 ms gives a stop time of 16000. At that moment
            // the overlay is hidden only if tracking has started; otherwise onTrackingStarted
            // hides it later, because the stop time has then already passed.
            if (startOverlay) {
                Handlers.postOnMainHandler(this::showInitOverlay);
                overlayStopTime = SystemClock.uptimeMillis() + 6000L;
                trackingActive = false;
                Handlers.postAtTimeOnMainHandler(() -> {
                    if (trackingActive)
                        hideInitOverlay();
                }, overlayStopTime);
            }
        }

        @Override
        public void onTrackingStarted()
        {
            // Set before posting so that the delayed check scheduled in onTrackingInitalized sees
            // it; the posted hide acts only when the 6-second window has already elapsed and
            // leaves earlier cases to that delayed check.
            trackingActive = true;
            Handlers.postOnMainHandler(() -> {
                if (overlayStopTime < SystemClock.uptimeMillis())
                    hideInitOverlay();
            });
        }

        @Override
        public void onTrackingStopped()
        {
            // Null matrices clear the AR projection on the board and, while AR is active, send a
            // null transformation to the remote side.
            onUpdateMatrices(null, null, 0, 0);
        }

        @Override
        public void onTrackingFailed(String reason)
        {
            // A failure is treated exactly like destruction; the reason string is not used.
            onTrackingDestroyed();
        }

        @Override
        public void onTrackingDestroyed()
        {
            trackingActive = false;
            onUpdateMatrices(null, null, 0, 0);

            // Forced to true so the posted hideInitOverlay passes its guard and tears the overlay
            // down even when none was being shown.
            initOverlayVisible = true;
            Handlers.postOnMainHandler(this::hideInitOverlay);
        }

        // Runs for every tracking update. The board change is posted to the main handler, while
        // the transformation matrix is sent from the calling thread.
        private void onUpdateMatrices(float[] arCameraViewMatrix, float[] arProjectionMatrix, float width, float height)
        {
            CustomerRoleAssistanceActivity<CM> activity = weakOwner.get();
            if (activity == null) {
                return;
            }

            BoardView boardView = activity.getBoardView();
            if (boardView != null)
                Handlers.postOnMainHandler(() -> {
                // The board receives the display MVP matrix from InputManager rather than the
                // tracker's projection; the projection argument only decides whether any matrix is
                // set.
                float[] mvpMatrix = arProjectionMatrix != null ? InputManager.getDisplayMVPMatrix() : null;
                boardView.setARViewProjectionMatrix(mvpMatrix);

                // Shape visibility changes only once tracking runs and the init overlay is gone: a
                // null matrix hides the shapes and reports tracking lost, and a non-null one
                // restores them.
                if (!initOverlayVisible && trackingActive)
                    if (mvpMatrix == null) {
                        boardView.hideShapes();
                        boardView.showTrackingLostNotification();
                    }
                    else {
                        boardView.hideTrackingNotification();
                        boardView.showShapes();
                    }
            });
            // Reciprocal of element 5 of the projection matrix; for example 2.0 there gives a
            // scale of 0.5, and a null matrix sends a null scale.
            Float iProjectionScale = arProjectionMatrix == null ? null : 1 / arProjectionMatrix[5];

            if (activity.isAugmentedRealityFeatureActive()) {
                activity.getProtocolHandler().sendTransformationMatrix(arCameraViewMatrix, iProjectionScale, width, height);
            }
        }
    };

    // A change refreshes the local preview on the UI thread; disconnect resets it to false before
    // the delayed see-through teardown.
    private boolean _dockedStreamHidden;
    protected boolean isDockedStreamHidden() {
        return _dockedStreamHidden;
    }
    protected void setDockedStreamHidden(boolean dockedStreamHidden) {
        // Unchanged values return early so the view refresh is not posted again.
        if (_dockedStreamHidden == dockedStreamHidden) {
            return;
        }
        Logger.logWarning(getLogTag(), "TIMER setDockedStreamHidden: setting ");
        _dockedStreamHidden = dockedStreamHidden;
        // Exceptions from the view update are logged and swallowed so they do not escape the
        // UI-thread runnable.
        runOnUiThread(() -> {
            try {
                Logger.logWarning(getLogTag(), "TIMER setDockedStreamHidden, calling updateVideoView");
                updateVideoView();
            }
            catch (Exception e) {
                Logger.logWarning(getLogTag(), "TIMER exception");
                e.printStackTrace();
            }
        });
    }

    // Difference between the display's real and usable sizes; for example a real 1080x2340 and a
    // usable 1080x2214 give a Size of 0 by 126.
    public Size getNavigationBarSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point usableSize = new Point();
        display.getSize(usableSize);
        Point realSize = new Point();
        display.getRealSize(realSize);
        return new Size(realSize.x - usableSize.x, realSize.y - usableSize.y);
    }

    // True while the scanner fragment exists or the device scanner was started; startQRCodeScanner
    // and stopQRCodeScanner use it to ignore repeated requests.
    public boolean isScanningQRCode() {
        return _qrCodeScannerFragment != null || _externalBarcodeScannerActive;
    }

    protected float getCaptureExposurePercentage() {
        return _captureExposurePercentage;
    }
    protected void setCaptureExposurePercentage(float capturePercentage) {
        // Clamped to 0..1, so a remote 1.7 becomes 1 and -0.2 becomes 0; comparing after clamping
        // skips camera updates that would change nothing.
        capturePercentage = Math.min(Math.max(capturePercentage, 0), 1);

        if (_captureExposurePercentage == capturePercentage) {
            return;
        }
        Logger.logDebug(getLogTag(), "Setting capture exposure percentage to '" + capturePercentage + "'.");

        _captureExposurePercentage = capturePercentage;
        updateCaptureExposure();
    }

    protected float getCaptureFrameRatePercentage() {
        return _captureFrameRatePercentage;
    }

    protected boolean isICEConnectionDisconnected() {
        return _iceConnectionDisconnected;
    }
    // While ICE is disconnected the local state is forced to critical; on reconnection it falls
    // back to the last remote state, the same rule setRemoteBandwidthState applies.
    protected void setICEConnectionDisconnected(boolean value) {
        if (_iceConnectionDisconnected == value) {
            return;
        }

        _iceConnectionDisconnected = value;
        setLocalBandwidthState(value ? AssistanceProtocolHandler.BandwidthState.BANDWIDTH_CRITICAL : getRemoteBandwidthState());
    }

    protected boolean isShowingRemoteDesktop() {
        return _showingRemoteDesktop;
    }

    protected boolean isVideoEnabled() {
        return _videoEnabled;
    }
    // Unchanged values return early. The peer connection is updated only when a client exists,
    // with its second argument kept true while the remote desktop is shown even when video is off;
    // the preview visibility is then refreshed on the UI thread.
    protected void setVideoEnabled(boolean videoEnabled) {
        if (_videoEnabled == videoEnabled) {
            return;
        }

        _videoEnabled = videoEnabled;

        PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();
        if (peerConnectionClient != null) {
            peerConnectionClient.setVideoEnabled(videoEnabled, videoEnabled || isShowingRemoteDesktop());
        }
        runOnUiThread(() -> {
            Logger.logWarning(getLogTag(), "TIMER setVideoEnabled, calling updateVideoView");
            updateVideoView();
        });
    }

    @Override
    protected void setDockedPreview(View preview)
    {
        super.setDockedPreview(preview);
        // The board view is hidden whenever the remote preview is the docked one, and shown for
        // any other preview.
        setBoardViewHidden(preview == getRemotePreview());
    }

    @Override
    protected CustomerAssistanceHUDFragment getHUDFragment()
    {
        // The cast relies on onContentViewSet having installed a CustomerAssistanceHUDFragment.
        return (CustomerAssistanceHUDFragment) super.getHUDFragment();
    }

    @Override
    protected void setRTCPeerConnectionClient(PeerConnectionClient client)
    {
        super.setRTCPeerConnectionClient(client);
    }

    @Override
    protected Integer getDefaultLocalShapeColor()
    {
        // Double-checked lazy lookup: the fast path reads the static, and the locked path resolves
        // the color from resources only if it is still null. Without resources, null is returned
        // and the lookup runs again on the next call.
        Integer color = _defaultLocalShapeColor;
        if (color == null) {
            synchronized (this) {
                color = _defaultLocalShapeColor;
                if (color == null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        color = ResourcesCompat.getColor(resources, R.color.ActyGreen, null);
                        _defaultLocalShapeColor = color;
                    }
                }
            }
        }
        return color;
    }

    @Override
    protected Integer getDefaultRemoteShapeColor()
    {
        // Same lazy lookup as the local color, for the remote shape color.
        Integer color = _defaultRemoteShapeColor;
        if (color == null) {
            synchronized (this) {
                color = _defaultRemoteShapeColor;
                if (color == null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        color = ResourcesCompat.getColor(resources, R.color.ActyRed, null);
                        _defaultRemoteShapeColor = color;
                    }
                }
            }
        }
        return color;
    }

    @Override
    protected void connectRTCClient()
    {
        // After the base setup, the signaling client is connected with the stored configuration;
        // nothing happens when either the client or the configuration is missing.
        super.connectRTCClient();

        AppRTCClient rtcClient = getRTCClient();
        if (rtcClient == null) {
            return;
        }

        AssistanceConfiguration configuration = getConfiguration();
        if (configuration != null) {
            rtcClient.connect(configuration, false);
        }
    }


    @Override
    protected void onContentViewSet()
    {
        // Builds the customer HUD, wires this activity in as delegate and observer, shows the
        // persisted customer's numeric ID when one is stored, and adds the fragment only if the
        // HUD container exists.
        super.onContentViewSet();

        CustomerAssistanceHUDFragment fragment = CustomerAssistanceHUDFragment.newInstance();
        setHUDFragment(fragment);

        fragment.setDelegate(this);
        fragment.addObserver(this);

        OldCustomer customer = PersistenceManager.getSharedInstance().loadCurrentCustomer();
        if (customer != null) {
            fragment.setUserCode(customer.getNumericID());
        }

        FrameLayout hudFragmentContainer = getHUDFragmentContainer();
        if (hudFragmentContainer != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(hudFragmentContainer.getId(), fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Observe Iristick headset connections.
        IristickMonitor.getSharedInstance().addObserver(getIristickMonitorObserver());

        // Check initial camera state
        Headset headset = IristickApp.getHeadset();
        // A headset counts as usable only when it reports at least one camera; in that case the
        // active camera is switched at once and the result reaches onCameraChange through a weak
        // reference.
        boolean iristickCameraAvailable = headset != null && headset.getCameraIdList().length > 0;
        setIristickCameraAvailable(iristickCameraAvailable);
        if (iristickCameraAvailable) {
            Logger.logInfo(getLogTag(), "Iristick available - setting preferred camera");
            WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
            // Camera 32 is the Iristick headset camera.
            InputManager.setActiveCamera(32, (activeCameraID, error) -> {
                CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
                if (self != null) {
                    self.onCameraChange(activeCameraID, error);
                }
            });            
        }


        // Refresh the location if the permission has already been granted.
        if (AppPermissions.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Location is refreshed only when the permission is already granted; the permission
            // itself is requested from onReportLocation.
            LocationManager locationManager = getLocationManager();
            if (locationManager != null) {
                locationManager.update();
            }
        }
    }

    // Operator mode is turned off on the protocol handler as soon as the instance is constructed,
    // before any lifecycle callback runs.
    public CustomerRoleAssistanceActivity() {
        getProtocolHandler().setOperatorModeEnabled(false);
    }

    @Override
    public void onPermissionsGranted()
    {
        super.onPermissionsGranted();

        // Starts the video source once when permissions arrive before the activity is marked
        // resumed; onResume checks the same flag, so the source is not started twice.
        if (!_resumed) {
            _resumed = true;
            if (getRTCPeerConnectionClient() != null)
                getRTCPeerConnectionClient().startVideoSource();
        }
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    protected boolean readIntentExtras(Bundle extras)
    {
        // Rejects the launch by returning false when the base check fails, when the configuration
        // or its ICE servers are missing, or when the assistance ID is null or empty.
        if (!super.readIntentExtras(extras)) {
            return false;
        }

        AssistanceConfiguration configuration = extras.getParcelable("com.dorvano.client.configuration");
        if (configuration == null || configuration.iceServers == null) {
            Logger.logError(getLogTag(), "Incorrect configuration in intent!");
            return false;
        }

        String assistanceID = configuration.uniqueID;
        if (Strings.isNullOrEmptyString(assistanceID)) {
            Logger.logError(getLogTag(), "Incorrect assistance ID in configuration!");
            return false;
        }

        // Camera Info. Camera 0 is the back camera.
        if (extras.getBoolean("com.dorvano.client.useBackCamera")) {
            _startupCamera = 0;
        }
        // The startup camera is replaced by the saved one when the previous run asked for
        // restoration, and by camera 0 when that ID does not exist; for example a saved camera 32
        // on a device without it yields 0.
        int preferredCamera = _startupCamera;
        SharedPreferences sp = getSharedPreferences("camera", MODE_PRIVATE);
        _restoreCameraOnNextStartup = sp.getBoolean("restoreCamera", false);
        if(_restoreCameraOnNextStartup) preferredCamera = sp.getInt("startupCamera", _startupCamera);
        if (!InputManager.cameraExists(preferredCamera)) preferredCamera = 0;

        Logger.logInfo(getLogTag(), "setting preferred camera: " + preferredCamera);
        WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        InputManager.setActiveCamera(preferredCamera, (activeCameraID, error) -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self != null) {
                self.onCameraChange(activeCameraID, error);
            }
        });

        // Only a restored session whose saved startupMute was true starts muted; with
        // restoreCamera false the microphone is always unmuted, whatever was saved.
        boolean unmutePreferred = !(_restoreCameraOnNextStartup && sp.getBoolean("startupMute", false));
        setMicrophoneActive(unmutePreferred);

        // Cleared so the next onPause writes false unless an error or pause path sets it again.
        _restoreCameraOnNextStartup = false;

        // Store Configuration.
        setAssistanceID(assistanceID);
        // Stored before the signaling client below is created. That client forwards non-null
        // outgoing protocol objects to sendProtocolMessage and stop requests to stopAssistance,
        // running the stop completion directly once the activity is gone.
        setConfiguration(configuration);

        // Create WebRTC Client.
        setRTCClient(new ActyRTCClient(Utilities.replaceIfNull(getOperatorUserName(), ""), this, new LooperExecutor(),
                (dataTransferObject) -> {
                    if (dataTransferObject == null) {
                        return;
                    }

                    CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
                    if (self != null) {
                        self.sendProtocolMessage(dataTransferObject, null);
                    }
                },
                (sendDate, completion) -> {
                    CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
                    if (self != null) {
                        self.stopAssistance(sendDate, completion);
                    } else {
                        completion.execute();
                    }
                },
                null));

        return true;
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        // Forwarded only when a peer connection client exists; onRemoteCommandVideoParm passes -1
        // as the frame rate.
        if (getRTCPeerConnectionClient() != null) {
            getRTCPeerConnectionClient().changeCaptureFormat(width, height, framerate);
        }
    }

    // Only the local preview depends on _videoEnabled; GONE removes it from layout rather than
    // just making it invisible.
    private void updateVideoView()
    {
        View localPreview = getLocalPreview();
        if(localPreview != null) {
            localPreview.setVisibility(_videoEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected float getVideoSAR()
    {
        return InputManager.getSAR();
    }

    @Override
    protected float getVideoDAR()
    {
        return InputManager.getDAR();
    }

    @Override
    protected boolean shouldDisplayLocalPreviewInDockedContainer()
    {
        // Checked in priority order: freeze forces the docked container, screen sharing forbids
        // it, smart-glasses mode forces it, and otherwise any camera but 1, active or pending, is
        // docked.
        if (isFreezeFeatureActive()) {
            return true;
        }
        else if (isScreenSharingFeatureActive()) {
            return false;
        }
        else {
            if (AppGlobals.SMARTGLASSES_MODE_ACTIVE) {
                return true;
            }

            return InputManager.getActiveOrPendingCamera() != 1;
        }
    }

    @Override
    public void onToggleFeature(AssistanceHUDFragment sender, Feature feature, boolean active)
    {
        super.onToggleFeature(sender, feature, active);

        // While a freeze result is awaited, the first feature toggle afterwards clears the flag
        // and sends its active state as that result.
        if (isWaitingFreezeResult()) {
            setWaitingFreezeResult(false);
            getProtocolHandler().sendFreezeResult(active);
        }
    }

    @Override
    public void onToggleCameraTorch(AssistanceProtocolHandler sender, final boolean active)
    {
        // After the base handling on the UI thread, the torch state actually reached is sent back,
        // which may differ from the requested one.
        runOnUiThread(() -> {
            CustomerRoleAssistanceActivity.super.onToggleCameraTorch(sender, active);

            sender.sendToggleCameraTorch(isTorchActive());
        });
    }

    @Override
    public void onCapabilities(AssistanceProtocolHandler sender, Map<AssistanceCapabilities.Capability, Boolean> capabilities)
    {
        // Remote capabilities are applied only outside a started meeting, but the local
        // capabilities are sent back in every case.
        if (getMeetingHandler().getMeetingStatus() != MeetingHandler.MeetingStatus.MEETING_STARTED) {
            super.onCapabilities(sender, capabilities);
        }

        getProtocolHandler().sendCapabilities(getCapabilities().getLocalCapabilities());
    }

    @Override
    public void onToggleAugmentedRealityFeature(AssistanceProtocolHandler sender, boolean active) {
        super.onToggleAugmentedRealityFeature(sender, active);

        Feature feature = Feature.AUGMENTED_REALITY;
        // Failure codes: 2 when the feature is supported but could not be turned on, 3 when the
        // current camera does not support it; success is reported by startAR with code 0.
        if (!toggleFeature(feature, active)) {
            if (isFeatureSupported(feature)) {
                sender.sendARModeResult(false, 2, "Failed to start augmented reality.");
            }
            else {
                sender.sendARModeResult(false, 3, "Augmented reality not supported on current camera.");
            }
        }
    }

    @Override
    protected boolean isFeatureSupported(Feature feature)
    {
        // AR additionally needs the local AUGMENTED_REALITY_SUPPORTED capability, with null
        // counting as false, and camera 0 as the active or pending camera.
        boolean result = super.isFeatureSupported(feature);
        if (result && feature == Feature.AUGMENTED_REALITY) {
            boolean localAugmentedRealitySupported = Utilities.replaceIfNull(getCapabilities().getLocalCapability(AssistanceCapabilities.Capability.AUGMENTED_REALITY_SUPPORTED), false);
            boolean cameraSupportsAugmentedReality = InputManager.getActiveOrPendingCamera() == 0;
            result = localAugmentedRealitySupported && cameraSupportsAugmentedReality;
        }

        return result;
    }

    protected void setCameraFreezeInternal(boolean freeze)
    {
        // Freezing is ignored while camera 1 is active, but unfreezing is always passed through.
        if (freeze && InputManager.getActiveCamera() == 1) {
            return;
        }

        InputManager.setCameraFreezeFrame(freeze);
    }

    @Override
    protected void onFeatureToggled(Feature feature, boolean active)
    {
        super.onFeatureToggled(feature, active);

        // Freeze changes are applied on the UI thread; turning AR on sends a transformation with
        // null matrix and scale plus the display size, before any tracking update arrives.
        if (feature == Feature.FREEZE) {
            runOnUiThread(() -> setCameraFreezeInternal(active));
        }
        else if (feature == Feature.AUGMENTED_REALITY && active) {
            runOnUiThread(() -> getProtocolHandler().sendTransformationMatrix(null, null, InputManager.getDisplayWidth(), InputManager.getDisplayHeight()));
        }
    }

    @Override
    public void onToggleFreezeFeatureResult(AssistanceProtocolHandler sender, boolean active)
    {
        super.onToggleFreezeFeatureResult(sender, active);
    }

    @Override
    protected void switchCamera()
    {
        // Ignored before the activity is resumed or while there is no peer connection client.
        if (!_resumed || getRTCPeerConnectionClient() == null) {
            return;
        }

        runOnUiThread(() -> {
            // With a headset camera available, switching is refused and reported through
            // onCameraChange with the current camera and an error message.
            if (isIristickCameraAvailable()) {
                onCameraChange(InputManager.getActiveCamera(), "cannot switch cameras when iristick is connected");
                return;
            }

            WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
            InputManager.cycleActiveCamera((activeCameraID, error) -> {
                CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
                if (self != null) {
                    self.onCameraChange(activeCameraID, error);
                }
            });

            // After cycling, the torch is switched off; the stored state and the remote
            // notification follow only when toggleTorch reports success.
            boolean _torchActive = false;
            if (!toggleTorch(_torchActive)) {
                return;
            }
            setTorchActive(_torchActive);
            getProtocolHandler().sendToggleCameraTorch(_torchActive);
        });
    }

    @Override
    protected void synchronizeCapabilities()
    {
        super.synchronizeCapabilities();

        runOnUiThread(() -> {
            CustomerAssistanceHUDFragment fragment = getHUDFragment();
            if (fragment == null) {
                return;
            }

            AssistanceCapabilities capabilities = getCapabilities();
            AssistanceCapabilities.Capability drawShapeCapability = AssistanceCapabilities.Capability.DRAW_SHAPE_COMMAND_SUPPORTED;
            // The disable-freeze button needs draw-shape support on both sides, with null counting
            // as unsupported. The switch-camera button is hidden only when the local capability is
            // explicitly false, and the take-picture button is shown only when PRIVACY_DENIED is
            // explicitly false.
            fragment.setDisableFreezeFeatureButtonHidden(!Utilities.replaceIfNull(capabilities.getLocalCapability(drawShapeCapability), false)
                    || !Utilities.replaceIfNull(capabilities.getRemoteCapability(drawShapeCapability), false));
            fragment.setSwitchCameraButtonHidden(!Utilities.replaceIfNull(capabilities.getLocalCapability(AssistanceCapabilities.Capability.SWITCH_CAMERA_COMMAND_SUPPORTED), true));
            fragment.setTakePictureButtonHidden(Utilities.replaceIfNull(capabilities.getLocalCapability(AssistanceCapabilities.Capability.PRIVACY_DENIED), true));
        });
    }

    @Override
    protected boolean toggleTorch(boolean isActive)
    {
        return InputManager.toggleTorch(isActive);
    }

    @Override
    protected void takePicture(int maxSize, Blocks.Completion<String> completion)
    {
        // A non-positive maxSize captures at the current frame size; otherwise width and height
        // both take maxSize, so 1024 asks for a 1024 by 1024 bound.
        int width = maxSize <= 0 ? InputManager.getFrameWidth() : maxSize;
        int height = maxSize <= 0 ? InputManager.getFrameHeight() : maxSize;
        String logDetails = String.format(Locale.US, "maxSize = '%s'", maxSize);
        String logTag = getLogTag();
        // One-element arrays let the lambdas share mutable state: the upload callback stores the
        // image ID here and the completion step reads it, and the capture operation reaches its
        // own reference the same way.
        String[] uploadedImageID = {null};

        WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        // Cleared up front; the begin operation sets it true when the queued work starts and the
        // end operation clears it again.
        setTakingPicture(false);

        BlockOperation beginOperation = new BlockOperation(() -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self == null) {
                return;
            }
            self.setTakingPicture(true);
            Logger.logDebug(logTag, String.format(Locale.US, "Began taking picture. [%s]", logDetails));
        });

        // The capture operation finishes itself once the picture has been uploaded (or the capture failed).
        AsynchronousBlockOperation[] captureOperation = {null};
        // Finishes only from the JPEG callback, either on a null buffer or after the upload has
        // reported back.
        captureOperation[0] = new AsynchronousBlockOperation(() -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self == null) {
                return;
            }
            InputManager.captureJPEGImage(width, height, HTTPFrontEndController.JPEG_COMPRESSION_QUALITY_PERCENTAGE, (imageWidth, imageHeight, buffer) -> {
                if (buffer == null) {
                    captureOperation[0].finish();
                    return;
                }

                // Copies buffer.capacity() bytes from the buffer into a new array, which is what
                // uploadImage receives.
                byte[] data = new byte[buffer.capacity()];
                buffer.get(data);

                Logger.logDebug(logTag, String.format(Locale.US, "Uploading the taken picture. [%s]", logDetails));
                self.uploadImage(data, new Blocks.Completion<String>((succeeded, imageID, error) -> {
                    if (succeeded) {
                        uploadedImageID[0] = imageID;
                    } else {
                        Logger.logError(logTag, String.format(Locale.US, "Failed to upload the taken picture failed. [%s]", logDetails), error);
                    }
                    captureOperation[0].finish();
                }));
            });
        });

        BlockOperation endOperation = new BlockOperation(() -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self == null) {
                return;
            }
            Logger.logDebug(logTag, String.format(Locale.US, "Ended taking picture. [%s]", logDetails));
            self.setTakingPicture(false);
        });

        BlockOperation completionOperation = null;
        if (completion != null) {
            // Reports the stored image ID, or an error in ERROR_DOMAIN with code -1 when capture
            // or upload produced none.
            completionOperation = new BlockOperation(() -> {
                String imageID = uploadedImageID[0];
                if (imageID == null) {
                    completion.executeWithError(new com.jackfelle.jfkit.data.Error(ERROR_DOMAIN, -1));
                } else {
                    completion.executeWithResult(imageID);
                }
            });
        }

        List<Operation> operations = new ArrayList<>();
        operations.add(beginOperation);
        operations.add(captureOperation[0]);
        operations.add(endOperation);
        if (completionOperation != null) {
            operations.add(completionOperation);
        }

        OperationQueue capturePictureQueue = getCapturePictureQueue();
        // Pending work from an earlier picture request is cancelled before the new chain of up to
        // four operations is queued.
        capturePictureQueue.cancelAllOperations();
        capturePictureQueue.addOperations(operations);
    }

    @Override
    protected void onLocalPreviewFrameRatioChanged(float newRatio, float oldRatio)
    {
        super.onLocalPreviewFrameRatioChanged(newRatio, oldRatio);

        // Board paddings are recalculated only when no feature is active.
        if (getActiveFeature() == Feature.NONE) {
            runOnUiThread(this::updateBoardViewPaddings);
        }
    }

    @Override
    public void onReportLocation(AssistanceProtocolHandler sender)
    {
        super.onReportLocation(sender);

        // Asks the user before sharing the position. Deny answers with code 3; agree requests fine
        // location, where a refusal also answers with code 3 and a grant fetches the location and
        // replies through updateLocationAndSendResult.
        runOnUiThread(() -> {
            String title = getString(R.string.av_session_alert_position_title);
            String message = getString(R.string.av_session_alert_position_text);

            WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
            Blocks.Block denyBlock = () -> {
                CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
                if (self != null) {
                    self.getProtocolHandler().sendLocationNegativeResponse(3, "Request denied.");
                }
            };
            Dialogs.Button negativeCompletion = new Dialogs.Button(getString(R.string.general_deny), denyBlock);
            Dialogs.Button positiveCompletion = new Dialogs.Button(getString(R.string.general_agree), () -> {
                CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
                if (self == null) {
                    return;
                }

                AppPermissions.requestPermissionIfNotGrantedYet(self, null, Manifest.permission.ACCESS_FINE_LOCATION, (granted) -> {
                    if (!granted) {
                        Logger.logWarning(self.getLogTag(), String.format(Locale.US, "%s: permission not granted.", Manifest.permission.ACCESS_FINE_LOCATION));
                        denyBlock.execute();
                    }
                    else {
                        Logger.logInfo(self.getLogTag(), String.format(Locale.US, "%s: permission granted.", Manifest.permission.ACCESS_FINE_LOCATION));
                        self.updateLocationAndSendResult();
                    }
                });
            });
            DialogManager.presentAlert(title, message, positiveCompletion, null, negativeCompletion);
        });
    }

    @Override
    public void onBandwidthUpdated(AssistanceProtocolHandler sender, AssistanceProtocolHandler.BandwidthState state) {
        super.onBandwidthUpdated(sender, state);
        // Also recomputes the local state, which stays critical while ICE is disconnected.
        setRemoteBandwidthState(state);
    }

    @Override
    public void onAnchor3DRequest(AssistanceProtocolHandler sender, String shapeID, Geometry.Point point) {
        TrackingBackend arTracker = this.arTracker;
        // Nothing is sent back while tracking is not running.
        if (arTracker == null || !arTracker.isStarted())
            return;

        BoardView boardView = getBoardView();
        if (boardView == null) {
            return;
        }

        // The relative point is converted to board coordinates and then from points to pixels
        // before immersion; a failed immersion answers with a null 3D point.
        PointShape point1 = (PointShape) boardView.getAbsoluteFor(PointShape.newRelative(point));

        float[] xy = new float[]{Utilities.getPixelsFromPoints(this, point1.getPosition().getX()), Utilities.getPixelsFromPoints(this, point1.getPosition().getY())};
        arTracker.immersePoint(xy[0], xy[1], (xyzw) -> {
            sender.sendAnchor3DResponse(shapeID, xyzw == null ? null : new Geometry.Point3D(xyzw[0], xyzw[1], xyzw[2]));
        });
    }
    // Handles an immersion result for a local shape. A null point shows a failure toast and
    // removes the shape; otherwise the anchor is set on the board's updated shape, or on a
    // relative copy when the board has none, and on newShape, then a 3D draw message is sent by
    // shape type.
    private void onLocalShape3D(float[] p, Shape newShape) {
        BoardView boardView = getBoardView();
        if (boardView == null) {
            return;
        }

        AssistanceProtocolHandler protocolHandler = getProtocolHandler();
        if(p == null) {
            runOnUiThread(() -> Toast.makeText(this, R.string.ar_immersion_failed, Toast.LENGTH_SHORT).show());
            boardView.removeShapeById(Utilities.replaceIfNull(newShape.getUniqueID(), ""));
        }
        else {
            Geometry.Point3D anchor = new Geometry.Point3D(p[0], p[1], p[2]);

            Shape shape = boardView.updateShapeForID(newShape.getUniqueID(), anchor);
            if (shape == null) {
                shape = boardView.getRelativeFor(newShape);
                shape.setAnchor3D(anchor);
            }

            newShape.setAnchor3D(anchor);

            // Markers and blinks are also registered as the board's local marker or blink; a shape
            // type outside this chain is anchored but not sent.
            if (shape instanceof MarkerShape) {
                boardView.setLocalMarker((MarkerShape) shape);
                protocolHandler.sendDrawMarker3D((MarkerShape) shape);
            } else if (shape instanceof OvalShape) {
                protocolHandler.sendDrawOval3D((OvalShape) shape);
            } else if (shape instanceof RectShape) {
                protocolHandler.sendDrawRect3D((RectShape) shape);
            } else if (shape instanceof ArrowShape) {
                protocolHandler.sendDrawArrow3D((ArrowShape) shape);
            } else if (shape instanceof BlinkShape) {
                boardView.setLocalBlink((BlinkShape)shape);
                protocolHandler.sendDrawBlink3D((BlinkShape) shape);
            } else if (shape instanceof TextShape) {
                protocolHandler.sendDrawText3D((TextShape) shape);
            } else if (shape instanceof ImageShape) {
                protocolHandler.sendDrawImage3D((ImageShape) shape);
            } else if (shape instanceof LineShape) {
                protocolHandler.sendDrawLine3D((LineShape) shape);
            }
        }
    }

    @Override
    public boolean onLocalIgnoreMouseEvent(BoardView sender, Shape shape) {
        TrackingBackend arTracker = this.arTracker;
        // Text shapes and the no-tracking case return false without immersion; otherwise the
        // shape's anchor, converted from points to pixels, is immersed and the result goes to
        // onLocalShape3D.
        if (arTracker == null || !arTracker.isStarted()
            || shape instanceof TextShape
        ) {
            return false;
        }


        float[] xy = new float[2];
        Geometry.Point xyShape = shape.anchorForShape();
        xy[0] = Utilities.getPixelsFromPoints(this, xyShape.getX());
        xy[1] = Utilities.getPixelsFromPoints(this, xyShape.getY());
        WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        arTracker.immersePoint(xy[0], xy[1], (xyzw) -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self != null)
                self.onLocalShape3D(xyzw, shape);
        });
        return true;
    }

    @Override
    public boolean onLocalIgnoreMouseEvent(BoardView sender, MotionEvent motionEvent, Shape shape)
    {
        // Same flow as the shape-only overload, but the touch position is used directly in pixels,
        // without the points conversion.
        TrackingBackend arTracker = this.arTracker;
        if (arTracker == null || !arTracker.isStarted()) {
            return false;
        }

        WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        arTracker.immersePoint(motionEvent.getX(), motionEvent.getY(), (xyzw) -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self != null)
                self.onLocalShape3D(xyzw, shape);
        });
        return true;
    }

    @Override
    public void onLocalTextAnchorSet(BoardView sender, String shapeID, Geometry.Point anchor)
    {
        TrackingBackend arTracker = this.arTracker;
        if (arTracker == null || !arTracker.isStarted()) {
            return;
        }

        // Each shape ID may have one pending anchor request; a second request is logged and
        // dropped.
        if (_shapesAwaitingAnchor3D.containsKey(shapeID)) {
            Logger.logError(getLogTag(), shapeID + ": Duplicate anchor request. Ignored.");
            return;
        }

        _shapesAwaitingAnchor3D.put(shapeID, new AnchorRequest());

        requestAnchor3D(sender, shapeID, anchor);
    }

    // Uses the same points-to-pixels conversion as the other immersion paths; the result, null
    // when immersion failed, is delivered to on3DPoint on the UI thread.
    private void requestAnchor3D(BoardView sender, String shapeID, Geometry.Point anchorRelative)
    {
        // Exit early if tracking is not running.
        TrackingBackend arTracker = this.arTracker;
        if (arTracker == null || !arTracker.isStarted()) {
            return;
        }

        float x = Utilities.getPixelsFromPoints(this, anchorRelative.getX());
        float y = Utilities.getPixelsFromPoints(this, anchorRelative.getY());

        WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        arTracker.immersePoint(x, y, (float[] anchorXYZ) -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self == null) {
                return;
            }

            self.runOnUiThread(() -> {
                Geometry.Point3D anchor = anchorXYZ != null ? new Geometry.Point3D(anchorXYZ[0],
                    anchorXYZ[1], anchorXYZ[2]) : null;
                self.on3DPoint(shapeID, anchor);
            });
        });

    }

    @Override
    public void onRemoteShapeSet(BoardView boardView, Shape shape)
    {
        TrackingBackend arTracker = this.arTracker;
        // Only relative remote shapes are immersed, and only while tracking runs.
        if (arTracker == null || !arTracker.isStarted() || shape == null || !shape.isRelative()) {
            return;
        }

        // Maps the shape's anchor from remote coordinates to the relative stream and then to
        // absolute display coordinates before immersion.
        Geometry.Point anchor = TransformationHelper.relativeStreamToAbsoluteDisplay(TransformationHelper.screwedRemoteToRelativeStream(shape.anchorForShape()));

        WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        arTracker.immersePoint(anchor.getX(), anchor.getY(), (xyzw) -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self == null) {
                return;
            }

            Shape absoluteShape = boardView.getAbsoluteFor(shape);
            AssistanceProtocolHandler protocolHandler = self.getProtocolHandler();
            Geometry.Point3D anchor3D = xyzw == null ? null : new Geometry.Point3D(xyzw[0], xyzw[1], xyzw[2]);
            // The anchor is set on an absolute copy, which is converted back to relative; only a
            // successful immersion adds it to the board, but the 3D draw message is sent either
            // way, carrying a null anchor on failure.
            absoluteShape.setAnchor3D(anchor3D);

            Shape relativeShape = boardView.getRelativeFor(absoluteShape);
            if (anchor3D != null) {
                boardView.addRemoteShape(relativeShape);
            }

            if (relativeShape instanceof ArrowShape) {
                protocolHandler.sendDrawArrow3D((ArrowShape) relativeShape);
            } else if (relativeShape instanceof ImageShape) {
                protocolHandler.sendDrawImage3D((ImageShape) relativeShape);
            } else if (relativeShape instanceof LineShape) {
                protocolHandler.sendDrawLine3D((LineShape) relativeShape);
            } else if (relativeShape instanceof MarkerShape) {
                protocolHandler.sendDrawMarker3D((MarkerShape) relativeShape);
            } else if (relativeShape instanceof OvalShape) {
                protocolHandler.sendDrawOval3D((OvalShape) relativeShape);
            } else if (relativeShape instanceof RectShape) {
                protocolHandler.sendDrawRect3D((RectShape) relativeShape);
            } else if (relativeShape instanceof BlinkShape) {
                protocolHandler.sendDrawBlink3D((BlinkShape) relativeShape);
            } else if (relativeShape instanceof TextShape) {
                protocolHandler.sendDrawText3D((TextShape) relativeShape);
            }

            absoluteShape.setConversionType(Shape.ConversionType.CONVERSION_TYPE_NONE);
        });
    }

    // Called once ICE connects. It logs the delay since the connection started and, unless the
    // peer connection is gone or an error was recorded, refreshes the preview and enables stats
    // every 5000 ms.
    private void callConnected()
    {
        long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();
        Logger.logInfo(getLogTag(), "Call connected: delay=" + delta + "ms");

        PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();
        if (peerConnectionClient == null || _isError) {
            Logger.logWarning(getLogTag(), "Call is connected in closed or error state");
            return;
        }

        Logger.logWarning(getLogTag(), "TIMER call Connected, calling updateVideoView");
        updateVideoView();
        peerConnectionClient.enableStatsEvents(true, 5000);
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves the session through disconnect instead of the default back handling.
        disconnect();
    }

    @Override
    protected void onDestroy()
    {
        // Disconnects before unregistering the headset observer and clearing camera availability,
        // and only then lets the base class tear down.
        disconnect();
        IristickMonitor.getSharedInstance().removeObserver(getIristickMonitorObserver());
        setIristickCameraAvailable(false);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Saved before super.onPause so a later launch's readIntentExtras can restore the camera
        // and mute state; startupMute stores the inverse of the microphone state.
        SharedPreferences.Editor sp = getSharedPreferences("camera", MODE_PRIVATE).edit();
        sp.putBoolean("restoreCamera", _restoreCameraOnNextStartup);
        sp.putInt("startupCamera", InputManager.getActiveOrPendingCamera());
        sp.putBoolean("startupMute", !isMicrophoneActive()).apply();

        super.onPause();

        _resumed = false;

        // Requires the HUD fragment installed in onContentViewSet, since its result is used
        // without a null check.
        Feature activeFeature = getHUDFragment().getActiveFeature();
        boolean applicationBackgrounding = activeFeature == Feature.PHOTO_SHARING;
        boolean saveBattery = activeFeature == Feature.NONE;

        // Stop the video capturer only while photo sharing or no feature is active.
        if (getRTCPeerConnectionClient() != null && !getRTCPeerConnectionClient().isVideoCapturerStopped() && (applicationBackgrounding || saveBattery))
            getRTCPeerConnectionClient().stopVideoSource();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Starts the video source only on a transition from not resumed, so a resume right after
        // onPermissionsGranted does not start it twice.
        boolean resumed = _resumed;
        _resumed = true;

        if (!resumed && getRTCPeerConnectionClient() != null)
            getRTCPeerConnectionClient().startVideoSource();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void startQRCodeScanner()
    {
        runOnUiThread(() -> {
            if (isScanningQRCode())
                return;

            // Keep the current camera unless it is camera 1 or invalid (-1); otherwise use camera 0.
            int currentCamera = InputManager.getActiveCamera();
            // Example: an active camera 1 or -1 switches to 0, while 0 or 32 stays as it is.
            int cameraToUse =  currentCamera != 1 && currentCamera != -1 ? currentCamera : 0;

            WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
            InputManager.setActiveCamera(cameraToUse, (activeCameraID, error) -> {
                CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
                if (self == null) {
                    return;
                }

                // onCameraChange runs only when the camera actually changed; the scanner listener
                // then reaches the activity through the same weak reference.
                if (currentCamera != activeCameraID)
                    self.onCameraChange(activeCameraID, error);

                BarCodeScannerFragment.Listener listener = (sender, result) -> {
                    CustomerRoleAssistanceActivity<CM> self1 = selfWeakRef.get();
                    if (self1 != null) {
                        self1.onResult(sender, result);
                    }
                };
                
                // Uses the device scanner when InputManager supports one; otherwise a scanner
                // fragment is attached to its container, committed and started.
                if(InputManager.isBarcodeScannerSupported()) {
                    self._externalBarcodeScannerActive = true;
                    InputManager.barcodeScannerStart(listener);
                } 
                else {
                    self._qrCodeScannerFragment = new BarCodeScannerFragment();
                    self._qrCodeScannerFragment.setListener(listener);

                    FragmentTransaction transaction = self.getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.barcode_scanner_fragment_container, self._qrCodeScannerFragment, null);
                    transaction.commit();
                    self._qrCodeScannerFragment.startScanning();
                }
                self.updateVideoView();
            });


        });
    }
    @Override
    protected void stopQRCodeScanner()
    {
        runOnUiThread(() -> {
            if (!isScanningQRCode())
                return;

            // This branch must match the one taken in startQRCodeScanner, since each path clears
            // only its own flag or fragment.
            if (InputManager.isBarcodeScannerSupported()) {
                _externalBarcodeScannerActive = false;
                InputManager.barcodeScannerStop();
            }
            else {
                _qrCodeScannerFragment.stopScanning();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(_qrCodeScannerFragment);
                transaction.commit();
                _qrCodeScannerFragment = null;
            }

            updateVideoView();
        });
    }

    @Override
    protected void startAR()
    {
        runOnUiThread(() -> {
            // The tracker reference is stored for the anchor methods, and success is reported with
            // code 0 right after starting.
            arTracker = InputManager.startARTracking(_wikitudeListener);
            getProtocolHandler().sendARModeResult(true, 0, null);
        });
    }

    @Override
    protected void stopAR()
    {
        runOnUiThread(() -> {
            // Nulling the reference makes every immersion path return early.
            InputManager.stopARTracking(arTracker);
            arTracker = null;
        });
    }


    // Tears down the transport so restartRTCConnection can rebuild it. Mute and torch are marked
    // for restoration, the microphone is unmuted, the torch turned off, the signaling client
    // disconnected and dropped, and the peer connection closed but kept for reuse.
    public void closeRTCConnection()
    {
        runOnUiThread(() -> {

            MessageHandler.getSharedInstance().resetMessageListAndListenerIfNeeded(getRTCClient());

            Logger.logInfo(getLogTag(), "ZEM Closing current RTC connection.");

            // Mark audio muting and torch for restoration once the handshake starts again.
            if(!isMicrophoneActive()) {
                // Restored later: muting in onSignalingChange once signaling is STABLE, and the
                // torch in onCameraChange once camera 0 is active.
                getMeetingHandler().setNeedsRestoreAudioMuting();
            }
            if(isTorchActive()) {
                getMeetingHandler().setNeedsRestoreTorch();
            }

            // Unmute microphone when stopping assistance.
            setMicrophoneActive(true);

            // Turn off torch when stopping assistance.
            if (toggleTorch(false)) {
                boolean isActive = false;
                setTorchActive(isActive);
                getProtocolHandler().sendToggleCameraTorch(isActive);
            }

            // Disconnect client's socket
            if (getRTCClient() != null) {
                getRTCClient().disconnect();
                setRTCClient(null);
            }

            // Close the peer connection.
            if (getRTCPeerConnectionClient() != null)
                getRTCPeerConnectionClient().close();
        });
    }

    @Override
    protected void disconnect(final boolean shouldSendError)
    {
        // Company and operator details are read when disconnect is called, and the possibly
        // delayed runnable uses those values.
        final String companyCode = getCompanyCode();
        final String companyName = getCompanyName();
        final String operatorFirstName = getOperatorFirstName();
        final String operatorLastName = getOperatorLastName();
        final String operatorUserName = getOperatorUserName();
        final Runnable disconnect = () ->
        {
            MessageHandler.getSharedInstance().resetMessageListAndListenerIfNeeded(getRTCClient());

            _resumed = false;

            // The peer connection is closed and both it and its parameters cleared before the
            // result intent is built.
            if (getRTCPeerConnectionClient() != null) {
                getRTCPeerConnectionClient().close();
                setRTCPeerConnectionClient(null);
                setRTCPeerConnectionParameters(null);
            }

            // The result carries only non-empty values, plus the paused and reconnect flags when
            // they are set.
            Intent resultExtras = new Intent();
            if(!Strings.isNullOrEmptyString(companyCode)) {
                resultExtras.putExtra("com.dorvano.client.companyCode", companyCode);
            }
            if (!Strings.isNullOrEmptyString(companyName)) {
                resultExtras.putExtra("com.dorvano.client.companyName", companyName);
            }
            if (!Strings.isNullOrEmptyString(operatorUserName)) {
                resultExtras.putExtra("com.dorvano.client.operator", operatorUserName);
            }
            if (!Strings.isNullOrEmptyString(operatorFirstName)) {
                resultExtras.putExtra("com.dorvano.client.firstName", operatorFirstName);
            }
            if (!Strings.isNullOrEmptyString(operatorLastName)) {
                resultExtras.putExtra("com.dorvano.client.lastName", operatorLastName);
            }

            if (isAssistancePaused()) {
                resultExtras.putExtra("com.dorvano.client.paused", true);
            }

            if(_shouldReconnect) {
                resultExtras.putExtra("com.dorvano.client.reconnect", true);
            }

            AppRTCClient rtcClient = getRTCClient();
            Blocks.Block finalize = () -> {
                if (rtcClient != null) {
                    rtcClient.disconnect();
                }

                setRTCClient(null);

                setResult(RESULT_OK, resultExtras);
                if (!isFinishing()) {
                    finish();
                }
            };

            // Paused sessions and a missing client finish at once; otherwise the close-session
            // request is sent first and finalize runs from its completion, which also disconnects
            // the client.
            if (rtcClient == null || isAssistancePaused()) {
                finalize.execute();
            }
            else {
                rtcClient.sendAcdCloseSession(shouldSendError, finalize);
            }
        };

        // In see-through mode, wait one second before disconnecting.
        if(AppGlobals.SMARTGLASSES_SEETHROUGH_MODE_ACTIVE) {
            // In see-through mode the docked stream is shown again and the teardown runs 1000 ms
            // later on the main handler.
            setDockedStreamHidden(false);
            Handlers.postOnMainHandler(disconnect, 1000L);
        }
        else {
            disconnect.run();
        }
    }

    private void disconnectWithErrorMessage(final String errorMessage)
    {
        runOnUiThread(() -> {
            // Before resume the error is only logged and camera restoration requested for the next
            // launch; once resumed, an error alert with a short timeout is also shown.
            if (!_resumed) {
                Logger.logError(getLogTag(), "Critical error: " + errorMessage);
                _restoreCameraOnNextStartup = true;
                disconnect(true);
            } else {
                disconnect(true);
                DialogManager.presentAlert(getString(R.string.general_error), errorMessage,
                    null, new Dialogs.Button(getString(R.string.general_ok)), null, Dialogs.TIMEOUT_SHORT, DialogManager.DEFAULT_ERROR_PRIORITY );
            }
        });
    }

    @Override //WebRTC
    public void onConnectionParameters(final AppRTCClient.SignalingParameters params)
    {
        runOnUiThread(() -> onConnectedToRoomInternal(params));
    }

    @Override
    public void onChannelClose(boolean hasConnectionFailed) {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Remote end hung up; dropping PeerConnection");

            // A failed connection sets the reconnect flag, which disconnect writes into the result
            // extras.
            if(hasConnectionFailed) {
                _shouldReconnect = true;
            }

            disconnect();
        });
    }
    @Override
    public void onChannelPause() {
        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "Remote end paused; dropping PeerConnection");
            // The paused flag makes disconnect skip the close-session request and add the paused
            // extra; the camera is restored on the next launch.
            setAssistancePaused(true);
            _restoreCameraOnNextStartup = true;
            disconnect();
        });
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
        super.onSignalingChange(state);

        // Once signaling is STABLE the current exposure is sent and applied, and the mute state
        // recorded by closeRTCConnection is restored. The demo and video-parameter commands go out
        // only when isOperatorModeEnabled returns true, which this class's override does not.
        if (state == PeerConnection.SignalingState.STABLE) {

            if (isOperatorModeEnabled()) {
                sendProtocolCommand("demo", isDemoModeEnabled());
                sendProtocolCommand("videoParm", isDemoModeEnabled() ? BandwidthParameters.lowParameters() : BandwidthParameters.highParameters());
            }

            sendProtocolCommand("exposure", getCaptureExposurePercentage());
            updateCaptureExposure();

            // Restore Microphone Muting State.
            if (getMeetingHandler().needsRestoreAudioMuting()) {
                Logger.logDebug(getLogTag(), "STATE ZEM RESTORE Audio muting");
                setMicrophoneActive(false);
            }
        }
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
    }

    @Override
    public void onPeerConnectionError(final String description) {
        // Null descriptions become empty strings so reportError can compare them safely.
        reportError(Utilities.replaceIfNull(description, ""));
    }

    @Override
    protected void reportError(String description) {
        runOnUiThread(() -> {
            Logger.logError(getLogTag(), "WEBRTC ZEM" + " - Error: " + description);

            // Only the first error is acted on; later ones are just logged.
            if(_isError) return;

            _isError = true;

            // Reconnection is requested when ICE had connected before, or for the two
            // connection-failure descriptions; for example "Handshaking timed out." before any ICE
            // connection still sets it.
            _shouldReconnect = _iceConnected || description.equals("ICE connection failed.") || description.equals("Handshaking timed out.");

            // Disconnect from the rtc connection.
            if(getMeetingHandler().isMeetingTransition()) {
                // During a meeting transition the error is logged without disconnecting, while
                // _isError stays set.
                Logger.logWarning(getLogTag(), "WEBRTC ZEM - Ignoring ICE connection failure in meeting transition");
            }
            else if (description.equals("ICE connection failed.") || description.equals("Handshaking timed out.")) {
                // The two connection-failure descriptions show a localized message; any other
                // description is shown as it is.
                disconnectWithErrorMessage(getString(R.string.error_av_session_failure_reason_ice_connection_failed));
            } else {
                disconnectWithErrorMessage(description);
            }
        });
    }

    @Override // WebRTC
    public void onLocalDescription(final SessionDescription sdp)
    {
        long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();
        runOnUiThread(() -> {
            AppRTCClient rtcClient = getRTCClient();
            if (rtcClient != null) {
                Logger.logInfo(getLogTag(), "WEBRTC ZEM: Sending " + sdp.type + ", delay=" + delta + "ms");
                // Relies on onConnectedToRoomInternal having stored _signalingParameters; the
                // initiator sends its SDP as an offer, the other side as an answer.
                if (_signalingParameters.initiator) {
                    rtcClient.sendOfferSdp(sdp);
                } else {
                    rtcClient.sendAnswerSdp(sdp);
                }
            }
        });
    }
    @Override
    public void onCameraChange(int activeCameraID, String error) {

        super.onCameraChange(activeCameraID, error);

        runOnUiThread(() -> {
            updateCaptureZoomFactor();
            // Zoom is reapplied on every camera change; the torch recorded by closeRTCConnection
            // comes back only after an error-free switch to camera 0 where toggleTorch succeeds.
            if(error == null && activeCameraID == 0 && getMeetingHandler().needsRestoreTorch() && toggleTorch(true)) {
                setTorchActive(true);
                getProtocolHandler().sendToggleCameraTorch(true);
            }
        });
    }

    @Override // WebRTC
    public void onIceCandidate(final IceCandidate candidate)
    {
        // Candidates produced while no signaling client exists are dropped.
        runOnUiThread(() -> {
            if (getRTCClient() != null) {
                getRTCClient().sendLocalIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }
    @Override
    public void onIceConnected()
    {
        super.onIceConnected();

        final long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();

        runOnUiThread(() -> {
            Logger.logInfo(getLogTag(), "ZEM ICE connected, delay=" + delta + "ms");

            // Marks ICE connected, completes the connection, and clears the disconnected state,
            // which returns the bandwidth display to the remote state.
            _iceConnected = true;

            callConnected();

            setICEConnectionDisconnected(false);
        });
    }
    @Override
    public void onIceDisconnected()
    {
        super.onIceDisconnected();

        runOnUiThread(() -> {

            _iceConnected = false;

            // Forces the local bandwidth state to critical until ICE connects again.
            setICEConnectionDisconnected(true);

            MeetingHandler.MeetingStatus status = getMeetingHandler().getMeetingStatus();

            Logger.logInfo(getLogTag(), "STATE WEBRTC ZEM ICE disconnected. Meeting is: " + status.toString());
        });
    }

    @Override
    public void onPeerConnectionClosed() {
        Logger.logInfo(getLogTag(), "WEBRTC ZEM onPeerConnectionClosed");
    }

    @Override
    public void onPeerConnectionToggleVideoSource(boolean active) {
        Logger.logDebug(getLogTag(), "WEBRTC ZEM onPeerConnectionToggleVideoSource (enabled = '" + active + "')");
    }

    // Expects a peer connection client to exist. As initiator it creates an offer; otherwise it
    // applies the room's offer SDP and ICE candidates when present, and the local SDP that results
    // leaves through onLocalDescription.
    private void onConnectedToRoomInternal(AppRTCClient.SignalingParameters signalingParameters) {
        long delta = getConnectionDurationInMilliseconds();

        _signalingParameters = signalingParameters;

        Logger.logInfo(getLogTag(), "Creating peer connection, delay=" + delta + "ms");

        getRTCPeerConnectionClient().createPeerConnection(null, getRemotePreview(), _signalingParameters);

        if (signalingParameters.initiator) {
            Logger.logInfo(getLogTag(), "WEBRTC ZEM Creating OFFER...");
            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            getRTCPeerConnectionClient().createOffer();
        } else {
            if (signalingParameters.offerSdp != null) {
                getRTCPeerConnectionClient().setRemoteDescription(signalingParameters.offerSdp);
            }
            if (signalingParameters.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : signalingParameters.iceCandidates) {
                    getRTCPeerConnectionClient().addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    @Override // WebRTC
    public void onRemoteDescription(final SessionDescription sdp)
    {
        long delta = System.currentTimeMillis() - getConnectionStartDateInMilliseconds();
        runOnUiThread(() -> {
            if (getRTCPeerConnectionClient() == null) {
                Logger.logError(getLogTag(), "WEBRTC ZEM: Received remote SDP for non-initilized peer connection.");
                return;
            }

            Logger.logDebug(getLogTag(), "WEBRTC ZEM: SDP length " + sdp.description.length());

            Logger.logInfo(getLogTag(), "WEBRTC ZEM: Received remote " + sdp.type + ", delay=" + delta + "ms");

            // A remote offer is answered by the client itself once it is set (RemoteOfferSdpObserver);
            // the answer SDP is sent to the offering client in onLocalDescription.
            getRTCPeerConnectionClient().setRemoteDescription(sdp);
        });
    }

    @Override // WebRTC
    public void onRemoteIceCandidate(final IceCandidate candidate)
    {
        runOnUiThread(() -> {

            if (getRTCPeerConnectionClient() == null) {
                Logger.logError(getLogTag(), "Received ICE candidate for non-initialized peer connection.");
                return;
            }

            getRTCPeerConnectionClient().addRemoteIceCandidate(candidate);
        });
    }

    // Chat
    @Override
    protected void sendChatMessage(final String text)
    {
        // Text that is empty after trimming is not sent.
        String processedText = text.trim();
        if (Strings.isEmptyString(processedText)) {
            return;
        }

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        String companyCode = persistenceManager.getDefaultCompany().getCode();        

        Date currentDate = new Date();

        String uniqueID = ChatRoomMessage.buildClientId(currentDate);

        OldChatMessage chatMessage;

        // Message Recipient is Customer if we're in operator Mode and vice versa.
        OldCustomer currentCustomer = persistenceManager.isOperatorModeActive() ? null : persistenceManager.loadCurrentCustomer();
        // In operator mode the recipient is the current operator's customer; otherwise it is the
        // current customer's numeric ID. No message is built when neither yields a code.
        String recipientUserCode = persistenceManager.isOperatorModeActive() ? persistenceManager.loadCurrentOperator().getCustomerNumericID() : (currentCustomer != null ? currentCustomer.getNumericID() : null);
        if(recipientUserCode == null) {
            return;
        }    
        
        try {

            // Sender and recipient share the default company's code; an encoding failure is logged
            // and the message dropped.
            chatMessage = OldChatMessage.newChatMessageWithRecipient(uniqueID,
                    processedText,  // Text
                    companyCode,    // Sender Company Code
                    currentDate,           // Date
                    companyCode,    // Recipient Company Code
                    recipientUserCode     // Recipient User Code
            );
        }
        catch (UnsupportedEncodingException e) {
            Logger.logError(getLogTag(), "Failed to create chat message.", e);
            return;
        }

        sendChatMessage(chatMessage);
    }

    @Override
    protected void sendChatMessage(OldChatMessage chatMessage)
    {
        // Sending this message means inserting it into the chat store.
        ChatRoomsStore.insertMessage(chatMessage);
    }

    @Override
    public void onRemoteCommand(String type, String payload) {
        super.onRemoteCommand(type, payload);

        // Type matching ignores case; other types are handled only by the base class.
        if(type.equalsIgnoreCase("exposure")) {
            onRemoteCommandExposure(payload);
        }
        else if (type.equalsIgnoreCase("videoParm")) {
            onRemoteCommandVideoParm(payload);
        }
        else if (type.equalsIgnoreCase("toast")) {
            onRemoteCommandToast(payload);
        }
    }

    protected void onRemoteCommandExposure(String data) {
        // The payload is parsed as a plain float, and setCaptureExposurePercentage then clamps it
        // to 0..1.
        float capturePercentage = Float.parseFloat(data);
        setCaptureExposurePercentage(capturePercentage);
    }

    protected void onRemoteCommandToast(String data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            Logger.logError(getLogTag(), "Failed to read JSON data from the remote command 'message'.", e);
        }

        if(obj == null) {
            return;
        }

        // A missing time defaults to 5.0 seconds; empty or missing text shows nothing.
        String text = JSON.optString(obj, "text");
        double delay = JSON.getDouble(obj, "time", 5.0);

        if(Strings.isNullOrEmptyString(text)) {
            return;
        }


        final WeakReference<CustomerRoleAssistanceActivity<CM>> weakReferenceToSelf = new WeakReference<>(this);


        // Toasts appear one at a time. Each operation suspends the toast queue, fills the label
        // and shows the container; after the delay it clears and hides them and resumes the queue.
        // For example, a time of 2.5 keeps the toast for 2500 ms.
        getToastQueue().addOperation(() -> {
            CustomerRoleAssistanceActivity<CM> self = weakReferenceToSelf.get();
            if (self == null) return;

            self.getToastQueue().setSuspended(true);

            TextView toastLabel = self.getToastLabel();
            if(toastLabel != null) {
                toastLabel.setText(text);
            }

            self.setToastContainerHidden(false);


            Handlers.postOnMainHandler(() -> {

                TextView _toastLabel = self.getToastLabel();
                if(_toastLabel != null) {
                    _toastLabel.setText("");
                }

                self.setToastContainerHidden(true);

                self.getToastQueue().setSuspended(false);

            }, (long) (delay * 1000));
        });
    }    

    protected void onRemoteCommandVideoParm(String data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            Logger.logError(getLogTag(), "Failed to read JSON data from the remote command 'videoParm'.", e);
        }

        if(obj != null) {
            // Width and height from the payload change the capture format; -1 is passed as the
            // frame rate.
            int videoWidth = JSON.getInteger(obj, "width");
            int videoHeight = JSON.getInteger(obj, "height");

            onCaptureFormatChange(videoWidth, videoHeight, -1);
        }
    }

    @Override
    public void onToggleCameraVideo(AssistanceProtocolHandler sender, boolean active) {
        // The enabled flag and preview are updated before the capture source itself is started or
        // stopped.
        setVideoEnabled(active);

        PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();
        if (peerConnectionClient != null) {
            if (active) {
                peerConnectionClient.startVideoSource();
            } else {
                peerConnectionClient.stopVideoSource();
            }
        }
    }

    private void updateCaptureExposure() {
        float pct = getCaptureExposurePercentage();
        InputManager.setCameraExposure(pct);
    }

    @Override
    protected void updateCaptureZoomFactor() {
        // Maps the 0..1 zoom percentage to a factor from 1 to 5; for example 0.5 gives 3.
        float val = getCaptureZoomFactorPercentage() * 4f + 1f;
        runOnUiThread(() -> InputManager.setCameraZoomLevel(val));
    }

    @Override // WebRTC
    public void onRestartHandshake()
    {
        getProtocolHandler().sendRestartHandshake();
    }

    @Override
    public void onResult(BarCodeScannerFragment sender, Result result)
    {
        // The barcode feature is turned off first. A result without text returns before the
        // scanner is stopped; otherwise the scanner stops and the text is sent as a barcode
        // command.
        toggleFeature(Feature.BARCODE_SCANNING, false);

        String text = result.getText();
        if (text == null) {
            return;
        }

        stopQRCodeScanner();
        sendProtocolCommand("barcode", text);
    }

    @Override
    protected void onInterfaceOrientationChanged(int interfaceOrientation, int oldInterfaceOrientation) {
        super.onInterfaceOrientationChanged(interfaceOrientation, oldInterfaceOrientation);

        // The shared peer connection client is told about the orientation change after the base
        // handling.
        PeerConnectionClient.getSharedInstance().onInterfaceOrientationChanged();
    }

    // Restart the whole rtc connection.
    public void restartRTCConnection() {
        Logger.logInfo(getLogTag(), "WEBRTC ZEM Meeting status changed. Rejuvenating RTC connection.");
        // The old transport is closed first; onMeetingTransition then builds the replacement.
        closeRTCConnection();
        onMeetingTransition();
    }

    // Recreates the RTC client after a short delay and reconnects it.
    @Override
    public void onMeetingTransition() {
        final WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        // Runs 200 ms later on the UI thread. The peer connection factory is re-created, and a new
        // signaling client with the same callbacks as in readIntentExtras is installed and
        // connected; the transition is reset even when no peer connection client exists.
        runOnUiThread(() -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self == null) {
                return;
            }
            PeerConnectionClient peerConnectionClient = self.getRTCPeerConnectionClient();
            if(peerConnectionClient != null) {
                Logger.logInfo(self.getLogTag(), "WEBRTC ZEM Starting new RTC connection.");

                peerConnectionClient.initPeerConnectionFactory();
                peerConnectionClient.createPeerConnectionFactory(self._factoryOptions);

                self.setRTCClient(new ActyRTCClient(Utilities.replaceIfNull(self.getOperatorUserName(), ""), self, new LooperExecutor(),
                        (dataTransferObject) -> {
                            if (dataTransferObject == null) {
                                return;
                            }

                            CustomerRoleAssistanceActivity<CM> self1 = selfWeakRef.get();
                            if (self1 != null) {
                                self1.sendProtocolMessage(dataTransferObject, null);
                            }
                        },
                        (sendDate, completion) -> {
                            CustomerRoleAssistanceActivity<CM> self1 = selfWeakRef.get();
                            if (self1 != null) {
                                self1.stopAssistance(sendDate, completion);
                            } else {
                                completion.execute();
                            }
                        },
                        null));
                self.connectRTCClient();
            }
            self.getMeetingHandler().resetTransition();
        }, 200L);
    }

    // Meeting Started.
    @Override
    public void onMeetingStarted(String meetingID) {
        Logger.logInfo(getLogTag(), "WEBRTC ZEM Meeting started.");
        // The HUD shows the meeting as active, then the whole RTC connection is rebuilt for it.
        CustomerAssistanceHUDFragment fragment = getHUDFragment();
        if (fragment != null) {
            fragment.setMeetingActive(true);
        }
        restartRTCConnection();
    }

    // Meeting Stopped.
    @Override
    public void onMeetingStopped() {
        Logger.logInfo(getLogTag(), "WEBRTC ZEM: Meeting stopped.");
        CustomerAssistanceHUDFragment fragment = getHUDFragment();
        if (fragment != null) {
            fragment.setMeetingActive(false);
        }
        restartRTCConnection();
    }

    private void updateLocationAndSendResult()
    {
        WeakReference<CustomerRoleAssistanceActivity<CM>> selfWeakRef = new WeakReference<>(this);
        requestLocationUpdate((success, address, error) -> {
            CustomerRoleAssistanceActivity<CM> self = selfWeakRef.get();
            if (self == null) {
                return;
            }

            AssistanceProtocolHandler protocolHandler = self.getProtocolHandler();
            if (success && address != null) {
                protocolHandler.sendLocationPositiveResponse(address);
            }
            else {
                Logger.logError(self.getLogTag(), "Failed to update location.", error);

                // Response codes: 2 by default, 1 when no location manager exists, and 4 when
                // location access is not authorized; the denial paths in onReportLocation use 3.
                int algaErrorCode = 2;
                String algaErrorMessage = "Request failed.";
                if (error instanceof com.jackfelle.jfkit.data.Error) {
                    com.jackfelle.jfkit.data.Error error1 = (com.jackfelle.jfkit.data.Error) error;
                    int errorCode = error1.getCode();
                    String errorDomain = error1.getDomain();

                    if (errorDomain.equals(ERROR_DOMAIN) && errorCode == ERROR_MISSING_LOCATION_MANAGER) {
                        algaErrorCode = 1;
                        algaErrorMessage = "Feature not supported.";
                    }
                    else if (errorDomain.equals(LocationManager.ERROR_DOMAIN) && errorCode == LocationManager.ERROR_NOT_AUTHORIZED) {
                        algaErrorCode = 4;
                        algaErrorMessage = "Request not authorized.";
                    }
                }
                protocolHandler.sendLocationNegativeResponse(algaErrorCode, algaErrorMessage);
            }
        });
    }

    @Override
    protected void downloadImage(final String imageID, final boolean shouldUseExtractedImageData, final Blocks.Completion<Image> completion)
    {
        // Always fails with FEATURE_UNSUPPORTED; nothing is downloaded.
        completion.executeWithError(ErrorFactory.newError(ErrorCode.FEATURE_UNSUPPORTED, "Download image not supported."));
    }

    @Override
    protected int getSupportedInterfaceOrientations()
    {
        return 11;
    }

    @Override
    protected boolean isOperatorModeEnabled()
    {
        return false;
    }

    @Override
    public void onAnchor3DResponse(AssistanceProtocolHandler sender, String shapeID, Geometry.Point3D point3D) {
    }

    @Override
    protected boolean shouldSavePhotoSharingImageBeforeDismissingPreview()
    {
        return true;
    }

    @Override
    protected void setLocalBandwidthState(AssistanceProtocolHandler.BandwidthState state)
    {
        super.setLocalBandwidthState(state);

        runOnUiThread(() -> {
            CustomerAssistanceHUDFragment fragment = getHUDFragment();
            if (fragment != null) {
                fragment.setBandwidth(state.getValue());
            }
        });
    }
    @Override
    protected void setRemoteBandwidthState(AssistanceProtocolHandler.BandwidthState state)
    {
        super.setRemoteBandwidthState(state);
        // A disconnected ICE state overrides any remote state with critical before the local state
        // is set.
        AssistanceProtocolHandler.BandwidthState bandwidthState = isICEConnectionDisconnected() ? AssistanceProtocolHandler.BandwidthState.BANDWIDTH_CRITICAL : state;
        setLocalBandwidthState(bandwidthState);
    }

    protected ImageButton getBandwidthButton() {
        return _bandwidthButton;
    }
    protected void setBandwidthButton(ImageButton bandwidthButton) {
        this._bandwidthButton = bandwidthButton;
    }

    // Created per activity by the lazy field. It keeps the camera-availability flag in step with
    // headset connections and switches to camera 32 when a headset with a camera connects.
    private static class IristickMonitorObserver extends IristickMonitor.BaseObserver<CustomerRoleAssistanceActivity<?>>
    {
        public IristickMonitorObserver(CustomerRoleAssistanceActivity<?> owner) {
            super(owner);
        }

        @Override
        public void onHeadsetConnected(IristickMonitor sender, Headset headset) {
            execute((self) -> {
                boolean available = headset.getCameraIdList().length > 0;
                self.setIristickCameraAvailable(available);
                if (!available) {
                    return;
                }

                // The switch runs on the UI thread and only when camera 32 is neither active nor
                // pending, so repeated connect events do not restart it.
                self.postOnUiThread(() -> {
                    // Camera 32 is the Iristick headset camera.
                    if (InputManager.getActiveOrPendingCamera() != 32)
                    {
                        Logger.logInfo("CustomerRoleAssistanceActivity", "Iristick connected - switching camera");
                        WeakReference<CustomerRoleAssistanceActivity<?>> selfReference = new WeakReference<>(self);
                        InputManager.setActiveCamera(32, (activeCameraID, error) -> {
                            CustomerRoleAssistanceActivity<?> self1 = selfReference.get();
                            if (self1 != null) {
                                self1.onCameraChange(activeCameraID, error);
                            }
                        });
                    }
                });
            });
        }

        @Override
        public void onHeadsetDisconnected(IristickMonitor sender, Headset headset) {
            // A disconnect only clears availability; the active camera is not switched back here.
            execute((self) -> self.setIristickCameraAvailable(false));
        }
    }
}
