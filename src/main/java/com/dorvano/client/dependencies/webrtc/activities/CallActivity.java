package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.core.operations.OperationQueue;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvano.assistance.AssistanceFeatures;
import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.BandwidthEstimator;
import com.dorvano.assistance.BandwidthListener;
import com.dorvano.assistance.FeaturesChange;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.MeetingListener;
import com.dorvano.assistance.MeetingSession;
import com.dorvano.assistance.MeetingState;
import com.dorvano.assistance.MeetingStatsListener;
import com.dorvano.assistance.RtcSettings;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.R;
import com.dorvano.client.databinding.BoardScreenBaseBinding;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.CallControl;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.PeerEventListener;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogListener;
import com.dorvano.client.dependencies.webrtc.fragments.ShapeSelectionHandler;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.DrawingToolbarCallbacks;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.activities.DialogPresentingActivity;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Language;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSink;

import app.chat.requests.LocationRequestBlock;
import app.chat.requests.NetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.rtc.core.PeerConfig;
import app.rtc.core.RtcClient;
import app.rtc.core.RtcListener;
import app.drawing.Shape;
import app.shapes.ShapeType;
import trackables.Trackable;
import utils.JsonUtils;

/**
 * Base activity of one call (an assistance or a meeting). It holds what every call screen shares:
 * the peer connection client, the RTC client that carries the signalling, the signalling client
 * that carries the commands of the data channel, the assistance fragment on top of the video, the
 * assistance and meeting sessions and the speech controller. Subclasses (the expert screen and the
 * meeting screens) override the hooks they need; every hook here has the behaviour a plain call
 * needs.
 */
public abstract class CallActivity
        extends
            DialogPresentingActivity
        implements
            RtcListener,
            MeetingListener,
            MeetingStatsListener,
            PeerEventListener,
            SpeechDialogListener,
            BandwidthListener,
            CallControl,
            ShapeSelectionHandler
{
    public static final String ERROR_DOMAIN = CallActivity.class.getName();
    public static final String UNKNOWN_NETWORK_ERROR = "Unknown network error.";
    public static final String FEATURE_UNSUPPORTED_ERROR_DOMAIN = ERROR_DOMAIN;
    public static final int FEATURE_UNSUPPORTED_ERROR_CODE = 1;
    public static final String errorDomain = FEATURE_UNSUPPORTED_ERROR_DOMAIN;
    public static final int unsupportedErrorCode = FEATURE_UNSUPPORTED_ERROR_CODE;

    //--------------------------------------------------------------------------------------------
    // State read and written by the call's tasks.

    public volatile boolean active;
    public volatile boolean activityRunning = true;
    public volatile boolean callClosed;
    public volatile boolean reconnecting;
    public volatile boolean remoteHungUp;
    public volatile boolean meetingTransitioning;
    public volatile boolean failed;
    public volatile boolean recoverableFailure;
    public volatile boolean finishOnError = true;
    public volatile boolean canShowDialogs = true;
    public boolean overlayHidden;
    public View overlayView;
    public TextView statusText;
    public TextView statusTextView;

    public float cameraExposure = 50.0F;
    public float exposurePercentage = 50.0F;
    public float cameraOffsetY;
    public float cameraZoom;
    public float zoomLevel;
    public float zoomFactor = 1.0F;

    public final AssistanceSession assistanceSession = new AssistanceSession();
    public final SpeechController speechController = new SpeechController(assistanceSession);
    public final AssistanceSession assistanceSettings = assistanceSession;
    public final SpeechController speechManager = speechController;
    public final MeetingSession meetingSession = new MeetingSession(this);
    /** Photo capture steps run one after the other here. */
    private final OperationQueue operationQueue = OperationQueue.newSerialQueue("CallActivity");

    public final OperationQueue getOperationQueue() {
        return operationQueue;
    }

    /** Status texts and other screen updates run on the main queue. */
    public final OperationQueue getTaskQueue() {
        return OperationQueue.getMainQueue();
    }

    /** Events of the peer connection go to the screen itself. */
    public final CallActivity connectionEvents = this;
    public final MeetingSession meeting = meetingSession;
    /**
     * The fragment that presents the call's state (mute, translation settings); the assistance
     * fragment once one is set.
     */
    public AssistanceFragment presenter;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AssistanceContext assistanceContext = new AssistanceContext(this);
    private final BandwidthEstimator bandwidthMonitor = new BandwidthEstimator();
    private final AssistanceFeatures features = new AssistanceFeatures();
    private final AssistanceFeatures localFeatures = new AssistanceFeatures();

    {
        bandwidthMonitor.setListener(this);
    }

    private PeerConnectionClient peerConnectionClient;
    private MeetingBroadcastReceiver meetingReceiver;
    private VideoSink videoSink;
    private SurfaceViewRenderer videoRenderer;
    private EglBase rendererEgl;
    private RtcClient rtcClient;
    private AssistanceFragment assistanceFragment;
    private AssistanceStarted configuration;
    private BoardScreenBaseBinding binding;
    private String assistanceId;
    private String companyCode;
    private String companyName;
    private String operatorCode;
    private String firstName;
    private String lastName;
    private boolean demoMode;
    private boolean connected;
    private boolean callPaused;
    private boolean drawingActive;
    private boolean freezeSyncEnabled;
    private boolean screenSharing;
    private boolean muted;
    private boolean torchEnabled;
    private boolean takingPicture;
    private boolean captureEnabled = true;
    private boolean fullScreen;
    private boolean toolbarEnabled = true;
    private boolean progressVisible;
    private boolean statusVisible;
    private boolean controlsVisible = true;
    private float videoAspectRatio;
    private float remoteZoom = 1.0F;
    private float[] viewMatrix;
    private long callStartTime;
    private long connectionStartTime;
    private ConnectionQuality connectionQuality = ConnectionQuality.GOOD;
    private AssistanceMode assistanceMode = AssistanceMode.NONE;
    private ShapeType shapeType;
    private Bitmap preview;
    private String speechResult;
    private Location lastLocation;
    private View mainView;
    private View localView;
    private View remoteView;
    private final ArrayList<Object> shapes = new ArrayList<>();

    //--------------------------------------------------------------------------------------------
    // Static helpers the posted tasks call.

    public static void applyVideoEnabled(CallActivity activity, boolean enabled) {
        activity.assistanceSession.setVideoEnabled(enabled);
        activity.onLocalVideoToggled(enabled);
        activity.updateVideoViews();
    }

    /**
     * The microphone on or off: the session's microphone, the mute shown, and the audio sent to
     * the other side.
     */
    public static void applyAudioEnabled(CallActivity activity, boolean enabled) {
        activity.assistanceSession.setMicActive(enabled);
        PeerConnectionClient client = activity.getPeerConnectionClient();
        if (client != null) {
            client.setAudioEnabled(enabled);
        }
        activity.setMuted(!enabled);
        activity.onMicrophoneChange();
    }

    public static void applyRecordingEnabled(CallActivity activity, boolean enabled) {
        activity.sendRemoteCommand(enabled, "recording");
        activity.updateIndicators();
    }

    public static void applyScreenSharingEnabled(CallActivity activity, boolean enabled) {
        activity.screenSharing = enabled;
        activity.sendRemoteCommand(enabled, "screenSharing");
        activity.updateVideoViews();
    }

    public static void applyPointerEnabled(CallActivity activity, boolean enabled) {
        activity.sendRemoteCommand(enabled, "pointer");
    }

    /**
     * The other side asked for a freeze: it applies here and the screen answers with the freeze
     * reached (WebRtcMeetingActivity.onModeToggled).
     */
    public static void applyFreezeEnabled(CallActivity activity, boolean enabled) {
        activity.setModeEnabled(AssistanceMode.FREEZE, enabled);
        activity.onModeToggled(activity.getAssistanceFragment(), AssistanceMode.FREEZE, activity.isFreezeActive());
    }

    public static void applyPendingLayout(CallActivity activity) {
        activity.updateLayout();
        activity.updateOverlays();
    }

    public static void applyPendingState(CallActivity activity) {
        activity.updateControls();
        activity.updateIndicators();
    }

    public static void onCallConnected(CallActivity activity, long delayMillis) {
        Logger2.info(activity, "WEBRTC Call connected, delay = " + delayMillis + "ms");
        activity.setConnected(true);
        activity.onCallConnected();
    }

    public static MeetingSession getCallSession(CallActivity activity) {
        return activity.isConnected() ? activity.meetingSession : null;
    }

    public static void setShape(CallActivity activity, Shape shape) {
        activity.addShape(shape);
    }

    public static void showChatMessage(CallActivity activity, ChatRoomMessage message, String text) {
        if (!TextUtils.isEmpty(text)) {
            activity.showNotice(text);
        }
        activity.showChatMessage(message);
    }

    public static void showActivityMessage(CallActivity activity, String message, ActivityIndicatorView indicatorView) {
        if (indicatorView != null) {
            indicatorView.setVisibility(View.GONE);
        }
        activity.showNotice(message);
    }

    public static void handleStringResult(WeakReference activityRef, String result) {
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity != null) {
            handleStringResult(activity, result);
        }
    }

    public static void handleStringResult(CallActivity activity, String result) {
        activity.updateProgress(null, false);
        activity.showNotice(result);
    }

    public static void handleStringFailure(CallActivity activity) {
        activity.updateProgress(null, false);
    }

    public static void handleTextResult(WeakReference activityRef, String text) {
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity != null) {
            activity.handleSpeechText(text);
        }
    }

    public static void handleCompletion(WeakReference activityRef, boolean success, String message) {
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        activity.updateProgress(null, false);
        if (!success && !TextUtils.isEmpty(message)) {
            activity.showNotice(message);
        }
    }

    public static void handleImageResult(WeakReference activityRef, Image image) {
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity != null && image != null) {
            activity.showPreview(image.getImage());
        }
    }

    public static void onImageSaved(WeakReference activityRef, Bitmap bitmap, boolean success, String message) {
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        activity.setTakingPicture(false);
        if (success) {
            activity.showPreview(bitmap);
        } else if (!TextUtils.isEmpty(message)) {
            activity.showNotice(message);
        }
    }

    public static void onStopFailed(LogTagSupplier logTag, WeakReference activityRef) {
        Logger2.error(logTag, "Failed to stop the meeting.");
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity != null) {
            activity.meetingTransitioning = false;
        }
    }

    public static void updateLocation(Location location, CallActivity activity) {
        activity.lastLocation = location;
        if (location == null) {
            return;
        }
        JSONObject value = new JSONObject();
        try {
            value.put("latitude", location.getLatitude());
            value.put("longitude", location.getLongitude());
        } catch (JSONException ignored) {
            return;
        }
        activity.getSignalingClient().sendMessage("location", value, false);
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callStartTime = System.currentTimeMillis();
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras == null || !restoreAssistanceFromBundle(extras)) {
            Logger2.error(this, "Missing or invalid call configuration.");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The call drives the camera backends (InputManager) through its lifecycle.
        com.dorvano.video.InputManager.onActivityCreate(this);
        setUpViews();
        attachVideoFragment();
        // The peer connection client exists before the configuration reaches it.
        attachSession();
        applyConfiguration();
        registerStatusListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        com.dorvano.video.InputManager.onActivityStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityRunning = true;
        com.dorvano.video.InputManager.onActivityResume(this);
    }

    @Override
    public void onPause() {
        com.dorvano.video.InputManager.onActivityPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        com.dorvano.video.InputManager.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        activityRunning = false;
        unregisterStatusListener();
        if (videoRenderer != null) {
            videoRenderer.release();
            videoRenderer = null;
        }
        if (rendererEgl != null) {
            rendererEgl.release();
            rendererEgl = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed() && !onBackRequested()) {
            super.onBackPressed();
        }
    }

    /**
     * Reads the extras the starting screen put in the intent. A call without a configuration can't
     * start.
     */
    public boolean readConfiguration(Bundle extras) {
        companyCode = extras.getString("com.dorvano.client.companyCode");
        companyName = extras.getString("com.dorvano.client.companyName");
        operatorCode = extras.getString("com.dorvano.client.operator");
        firstName = extras.getString("com.dorvano.client.firstName");
        lastName = extras.getString("com.dorvano.client.lastName");
        demoMode = extras.getBoolean("com.dorvano.client.demo", false);
        configuration = extras.getParcelable("com.dorvano.client.configuration");
        return configuration != null;
    }

    /**
     * Reads the call's configuration from the intent's extras (the expert screen also restores the
     * assistance it was in).
     */
    public boolean restoreAssistanceFromBundle(Bundle extras) {
        return readConfiguration(extras);
    }

    /**
     * The call's layout (VideoCallBinding), with the peer's video in its preview container; the
     * renderer tells the screen of the first frame and of the video's size.
     */
    public void setUpViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.assistance_activity);
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(this);
        videoRenderer = renderer;
        rendererEgl = EglBase.create();
        renderer.init(rendererEgl.getEglBaseContext(), new RendererEventsListener(this, new WeakReference<>(this)));
        binding.percentLayout.addView(renderer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoSink = renderer;
        binding.boardView.setDelegate(boardCallbacks);
    }

    /**
     * The board's delegate (the board holds it weakly): a shape drawn on the board with the HUD's
     * tool goes to the other side, in the screen's accent colour. A flat call board places nothing
     * in 3D and has no text editor of its own.
     */
    private final DrawingToolbarCallbacks boardCallbacks = new DrawingToolbarCallbacks() {
        public Integer getStrokeColor() { return null; }
        public Integer getTextColor() { return getAccentColor(); }
        public void showTextEditorAt(BoardView board, String text, Geometry.Point atPoint, Blocks.Completion doWhenDone) { unsupported(doWhenDone); }
        public void showTextEditor(BoardView board, String toText, Geometry.Point atPoint, Blocks.Completion doWhenDone) { unsupported(doWhenDone); }
        public void removeShape(FlatShape shape) { assistanceContext.commitShape(shape); }
        public void clearShapes() { }
        public Trackable addShapes(ArrayList shapes) { return null; }
        public Trackable addLineShape(Geometry.Point start, Geometry.Point end) { return null; }
        public Trackable addPointShape(Geometry.Point at, float radius) { return null; }
        public Trackable addTextShape(Trackable shape, String text, Integer color) { return null; }
        public Trackable addOvalShape(Geometry.Point at, float diameter) { return null; }
        public Trackable addCircleShape(Geometry.Point at, float diameter, int color) { return null; }
        public Trackable addRectShape(Geometry.Rect rect, int color) { return null; }
        public void setActiveTool(String toolID) { }
    };

    /**
     * The drawing tool chosen on the HUD is the one the board draws with.
     */
    @Override
    public void selectShape(ShapeType shape) {
        setShapeType(shape);
        BoardView board = getBoardView();
        if (board != null) {
            board.setActiveTool(shape);
        }
    }

    public void attachVideoFragment() {
    }

    /**
     * The peer connection of the call is made here, with the media settings of the intent.
     */
    public void attachSession() {
        connectionStartTime = System.currentTimeMillis();
        if (peerConnectionClient == null) {
            setPeerConnectionClient(new PeerConnectionClient(EglBase.create(), readRtcSettings(getIntent()), this, true));
            // The factory the peer connection is made with.
            peerConnectionClient.setFactoryOptions(null);
        }
    }

    private static RtcSettings readRtcSettings(Intent intent) {
        RtcSettings settings = new RtcSettings();
        if (intent == null) {
            return settings;
        }
        settings.videoEnabled = intent.getBooleanExtra("com.dorvano.client.videoCall", settings.videoEnabled);
        settings.videoWidth = intent.getIntExtra("com.dorvano.client.videoWidth", settings.videoWidth);
        settings.videoHeight = intent.getIntExtra("com.dorvano.client.videoHeight", settings.videoHeight);
        settings.videoFps = intent.getIntExtra("com.dorvano.client.videoFPS", settings.videoFps);
        settings.videoMaxBitrate = intent.getIntExtra("com.dorvano.client.videoBitrate", settings.videoMaxBitrate);
        String videoCodec = intent.getStringExtra("com.dorvano.client.videoCodec");
        if (videoCodec != null) {
            settings.videoCodec = videoCodec;
        }
        String audioCodec = intent.getStringExtra("com.dorvano.client.audioCodec");
        if (audioCodec != null) {
            settings.audioCodec = audioCodec;
        }
        settings.videoCodecHwAcceleration = intent.getBooleanExtra("com.dorvano.client.hwCodecEnabled", settings.videoCodecHwAcceleration);
        settings.videoFlexfecEnabled = intent.getBooleanExtra("com.dorvano.client.flexCodecEnabled", settings.videoFlexfecEnabled);
        settings.noAudioProcessing = intent.getBooleanExtra("com.dorvano.client.noAudioProcessingEnabled", settings.noAudioProcessing);
        settings.aecDump = intent.getBooleanExtra("com.dorvano.client.aecDumpEnabled", settings.aecDump);
        settings.useOpenSles = intent.getBooleanExtra("com.dorvano.client.openSLESEnabled", settings.useOpenSles);
        settings.disableBuiltInAec = intent.getBooleanExtra("com.dorvano.client.disableBuiltInAEC", settings.disableBuiltInAec);
        settings.disableBuiltInNs = intent.getBooleanExtra("com.dorvano.client.disableBuiltInNS", settings.disableBuiltInNs);
        settings.disableWebRtcAgc = intent.getBooleanExtra("com.dorvano.client.disableBuiltInAGC", settings.disableWebRtcAgc);
        return settings;
    }

    /**
     * Hook: the screens hand the call's configuration to their RTC client (the meeting screens
     * here, the expert screen when its session is attached).
     */
    public void applyConfiguration() {
    }

    /**
     * Translations of the chat messages of the call reach the screen through a local broadcast.
     */
    public void registerStatusListener() {
        if (meetingReceiver == null) {
            meetingReceiver = new MeetingBroadcastReceiver(this, new WeakReference<>(this));
            LocalBroadcastManager.getInstance(this).registerReceiver(meetingReceiver,
                    new IntentFilter("TRANSLATION_RECEIVED_ACTION"));
        }
    }

    public void unregisterStatusListener() {
        if (meetingReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(meetingReceiver);
            meetingReceiver = null;
        }
    }

    //--------------------------------------------------------------------------------------------
    // Hooks of the call, overridden by the screens.

    public boolean handleBackPressed() {
        return false;
    }

    public boolean onBackRequested() {
        endCall(false);
        return true;
    }

    /**
     * Hangs up: the peer connection is closed, the RTC client says goodbye and the screen finishes.
     */
    public void endCall(boolean silentlyClose) {
        if (callClosed) {
            return;
        }
        callClosed = true;
        closeCall(silentlyClose);
    }

    public void closeCall(boolean silentlyClose) {
        exitAssistance(silentlyClose);
    }

    /**
     * Leaves the call: the peer connection closes and the screen finishes (the meeting screens
     * leave through their RTC client, which hangs up first: WebRtcMeetingActivity.exitAssistance).
     */
    public void exitAssistance(boolean force) {
        dropPeerConnection();
        active = false;
        setResult(RESULT_OK, new Intent());
        if (!isFinishing()) {
            finish();
        }
    }

    public void exitWithError(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }
        endCall(true);
    }

    /**
     * The RTC client hangs up (the screen leaves the call): the peer connection closes and the
     * assistance ends on the server (the other side hears it stopped; when the other side ended
     * it, it has ended there already), then the completion finishes the screen, whether the
     * server took the stop or not.
     */
    public void handleBlockResult(boolean hasConnectionFailed, Blocks.Block completion) {
        Logger2.info(this, "Hanging up. [hasConnectionFailed = '" + hasConnectionFailed + "']");
        dropPeerConnection();
        if (remoteHungUp) {
            completion.b();
            return;
        }
        getCoreManager().getNetworkManager().getSocketClient().emitAssistanceStop(hasConnectionFailed,
                new Blocks.SimpleCompletion(null, null, completion));
    }

    public void dropPeerConnection() {
        PeerConnectionClient client = peerConnectionClient;
        if (client != null) {
            client.close();
            peerConnectionClient = null;
        }
    }

    public void closePeerConnection() {
        dropPeerConnection();
    }

    /**
     * As a call or its AR view ends: the AR view of the peer's scene is dropped (finishWithResult
     * and the meeting's teardown close the peer connection and the RTC client themselves).
     */
    public void cleanUpRtc() {
        clearArTracking();
    }

    public void reconnect() {
        reconnecting = true;
        dropPeerConnection();
        attachSession();
        connect();
    }

    public void retryConnection() {
        reconnect();
    }

    public void restart(boolean isTempRestart) {
        reconnecting = isTempRestart;
        reconnect();
    }

    public void connect() {
        connectionStartTime = System.currentTimeMillis();
        if (peerConnectionClient != null) {
            peerConnectionClient.scheduleSetup();
            // A new RTC client, made after the peer connection closed (as a meeting starts or
            // stops), gets the call's configuration as the first one did, on a new factory.
            AppLifecycleManager manager = getCoreManager();
            if (rtcClient != null && manager != null && manager.getChannelMarker() != rtcClient) {
                peerConnectionClient.setFactoryOptions(null);
                attachSession();
                applyConfiguration();
            }
        }
    }

    public void startConnection() {
        connect();
    }

    public void onCallConnected() {
        updateControls();
    }

    // The peer connected: the expert's screen takes it as onCallConnected.
    public void onConnected() {
        setConnected(true);
        onCallConnected();
    }

    public void onCallError(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String error) {
        Logger2.error(this, "Call error " + code + ": " + error);
        failed = true;
    }

    public void onPeerConnectionError(String message) {
        onError(-1, message);
    }

    public void onConnectionLost() {
        setConnected(false);
    }

    public void onReconnecting() {
        reconnecting = true;
    }

    public void onSessionEnded() {
        endCall(true);
    }

    public void onException(Throwable sourceException) {
        onError(-1, String.valueOf(sourceException.getMessage()));
    }

    public void onPeerStateChanged(AssistanceContext sender, boolean hungUp) {
        if (hungUp) {
            remoteHungUp = true;
            endCall(false);
        }
    }

    public void onQualityChanged(ConnectionQuality quality) {
        setConnectionQuality(quality);
    }

    public void onQualityReceived(AssistanceContext client, ConnectionQuality quality) {
        updateConnectionQuality(quality);
    }

    public void onConnectionQualityMeasured(ConnectionQuality quality) {
        updateConnectionQuality(quality);
    }

    public void updateConnectionQuality(ConnectionQuality quality) {
        setConnectionQuality(quality);
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            runOnUiThread(() -> fragment.setQualityLevel(quality.threshold));
        }
    }

    public void updateQualityIndicator(ConnectionQuality quality) {
        updateConnectionQuality(quality);
    }

    public void onRemoteCommand(String command, String args) {
        if ("zoom".equalsIgnoreCase(command)) {
            setRemoteZoom(Float.parseFloat(args));
        } else if ("mute".equalsIgnoreCase(command)) {
            setMuted(Boolean.parseBoolean(args));
        } else if ("freeze".equalsIgnoreCase(command)) {
            setFreezeSyncEnabled(true);
            getTaskQueue().addOperation(new WeakActivityBlock2(this, Boolean.parseBoolean(args), 2));
        } else if ("freezed".equalsIgnoreCase(command)) {
            // The answer to this side's freeze request: it is no longer pending once taken.
            runOnUiThread(() -> {
                onFreezeChanged(Boolean.parseBoolean(args));
                setFreezeSyncEnabled(false);
            });
        } else if ("camera".equalsIgnoreCase(command)) {
            refreshStream();
        } else if ("led".equalsIgnoreCase(command) && !assistanceContext.isExpertMode()) {
            // The side with the camera sends back the torch state reached, as after a camera
            // change (the expert's side hears that answer).
            runOnUiThread(() -> {
                if (toggleTorch(Boolean.parseBoolean(args))) {
                    setTorchEnabled(Boolean.parseBoolean(args));
                }
                sendRemoteCommand(isTorchEnabled(), "led");
            });
        } else if ("drawclear".equalsIgnoreCase(command)) {
            // The other side took the drawing with this id off its board (undo), or all of them
            // (the recycle bin: no id).
            JSONObject json = JsonUtils.parseObject(args);
            String shapeID = json == null ? null : JsonUtils.getString(json, "shapeid", null);
            shapes.removeIf(shape -> shapeID == null || shape instanceof Shape && shapeID.equals(((Shape) shape).id));
            BoardView board = getBoardView();
            if (board != null) {
                runOnUiThread(shapeID == null ? board::flushShapes : () -> board.removeShapeById(shapeID));
            }
        }
    }

    /**
     * This side's undo took the drawing with this id off its board, or its recycle bin all of them
     * (null): the other side, which was sent them by their ids (AssistanceContext.commitShape),
     * takes them off too.
     */
    public void sendShapeRemoved(String shapeID) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "shapeid", shapeID);
        assistanceContext.sendCommand("drawclear", json.toString(), true);
    }

    public void onCameraChanged(AssistanceContext client, boolean success) {
        updateVideoViews();
    }

    public void onAugmentedRealityRequested(AssistanceContext client, boolean enabled) {
        setModeEnabled(AssistanceMode.AUGMENTED_REALITY, enabled);
    }

    public void onAugmentedRealityRequest(AssistanceContext client, boolean enabled) {
        setModeEnabled(AssistanceMode.AUGMENTED_REALITY, enabled);
    }

    public void onAudioChannelState(AssistanceContext client, int state) {
        onAudioStateChanged();
    }

    public void onAudioStateChanged() {
        updateIndicators();
    }

    public void onMainViewChanged(View view) {
        mainView = view;
    }

    public void onModeChanged(AssistanceMode mode, boolean enabled) {
        if (enabled) {
            assistanceMode = mode;
        } else if (assistanceMode == mode) {
            assistanceMode = AssistanceMode.NONE;
        }
        updateToolbar();
    }

    /**
     * A mode toggled on the HUD (or a freeze asked by the other side, pending its answer). A freeze
     * of the expert's HUD is asked of the side with the camera, whose answer applies it here
     * (onFreezeChanged); AR goes to the screen's AR toggle.
     */
    public void onModeToggled(AssistanceFragment sourceFragment, AssistanceMode mode, boolean freezed) {
        if (mode == AssistanceMode.FREEZE && !isFreezeSyncEnabled()) {
            // The side with the camera freezes it itself and sends the state reached
            // (WebRtcMeetingActivity).
            setFreezeSyncEnabled(true);
            if (assistanceContext.isExpertMode()) {
                sendRemoteCommand(freezed, "freeze");
            }
        } else if (mode == AssistanceMode.AUGMENTED_REALITY) {
            onAugmentedRealityRequest(assistanceContext, freezed);
        } else {
            setModeEnabled(mode, freezed);
        }
    }

    public void onLayoutChanged(com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout layout, boolean changed, int left, int top, int right, int bottom) {
        if (changed && bottom > top) {
            assistanceSession.setViewportRatio((float) (right - left) / (bottom - top));
        }
    }

    public void onScaleChanged(float scale, float previousScale) {
        zoomFactor = scale;
    }

    public void onPictureRequested(AssistanceFragment requester) {
        setTakingPicture(true);
        preparePhotoCapture();
    }

    public void preparePhotoCapture() {
    }

    public void onLocalVideoToggled(boolean enabled) {
    }

    public void onMicrophoneChange() {
        updateIndicators();
    }

    public void onRemoteVideoStarted() {
        updateVideoViews();
    }

    public void onRemoteVideoStopped() {
        updateVideoViews();
    }

    public void onDataChannelOpen() {
    }

    public void onDataChannelClosed() {
    }

    public void resumeStreaming() {
        setStreamingEnabled(true);
    }

    public void setStreamingEnabled(boolean enabled) {
        assistanceSession.setVideoActive(enabled);
    }

    public void refreshStream() {
        updateVideoViews();
    }

    public void updateCameraFormat(int width, int height) {
        if (width > 0 && height > 0) {
            setVideoAspectRatio((float) width / height);
        }
    }

    public void onTranslationSettingsChanged(TranslationSettings settings) {
        assistanceSession.setTranslationSettings(settings);
    }

    public void onHistoryUpdated(boolean moveMessageToBottom) {
    }

    /**
     * The other side changed the features it allows: they apply here. The customer's side answers
     * with its whole set (WebRtcMeetingActivity, CustomerRoleAssistanceActivity.onCapabilities), so
     * an answer from here as well would start the exchange again.
     */
    public void onFeaturesChanged(FeaturesChange change) {
        applyFeatures(change);
    }

    public final void applyFeatures(FeaturesChange change) {
        features.apply(change);
        updateToolbar();
    }

    public final AssistanceFeatures getFeatures() {
        return features;
    }

    /**
     * The features this device allows itself.
     */
    public final AssistanceFeatures getLocalFeatures() {
        return localFeatures;
    }

    public final BandwidthEstimator getBandwidthMonitor() {
        return bandwidthMonitor;
    }

    @Override
    public void onBandwidthChanged(BandwidthEstimator estimator, int percent, boolean hasChanged) {
        onAssistanceStatus(estimator, percent, hasChanged);
    }

    public void onViewportRatioChanged(AssistanceSession session, float ratio) {
    }

    public void onProjectionChanged(float[] projectionMatrix, float viewportWidth, float viewportHeight) {
    }

    // The meeting screens take the meeting themselves; the expert's screen takes its start as
    // requestAssistance (with the meeting's PIN) and its end as onReconnecting.
    public void onMeetingStarted(String meetingId) {
        requestAssistance(meetingId);
    }

    public void onMeetingStopped() {
        onReconnecting();
    }

    public void sendChatMessage(String message) {
        getSignalingClient().sendMessage("chat", message, false);
    }

    public void downloadImage(Blocks.Completion completion, String attachmentID) {
        completion.executeWithError(new com.jackfelle.jfkit.data.Error(FEATURE_UNSUPPORTED_ERROR_CODE, FEATURE_UNSUPPORTED_ERROR_DOMAIN, null, null), false);
    }

    public void uploadImage(Utilities.Getter imageDataProvider, Date timestamp, Location location, int attempts, Blocks.Completion completion) {
        completion.executeWithError(new com.jackfelle.jfkit.data.Error(FEATURE_UNSUPPORTED_ERROR_CODE, FEATURE_UNSUPPORTED_ERROR_DOMAIN, null, null), false);
    }

    /**
     * Uploads a picture of the call with the account's credentials (role names it in errors)
     * through its network manager. The mode picks the upload blocks of the screen (0 customer, 1
     * expert as customer); the failure block retries through uploadImage.
     */
    protected final void uploadImage(String role, String userId, String webToken, NetworkManager network, int mode,
            Utilities.Getter imageDataProvider, Date timestamp, Location location, int attempts, Blocks.Completion completion) {
        LogTagSupplier logTag = new LogTagSupplier(getLogName());

        String assistanceID = getAssistanceID();
        if (assistanceID == null) {
            Logger2.error(logTag, "Failed to upload image: missing assistance ID.");
            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing assistance ID."), true);
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(webToken)) {
            Logger2.error(logTag, "Failed to upload image: missing " + role + " credentials.");
            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing " + role + "."), true);
            return;
        }

        Logger2.info(logTag, String.format(Locale.US, "Uploading image. [attempts = '%s/3']", attempts));

        Blocks.Completion fileRequest = new Blocks.Completion<>(
                new ImageUploadSuccessBlock(logTag, completion, mode),
                new ImageUploadFailureBlock(logTag, attempts, Utilities.weakWrapObject(this), imageDataProvider, timestamp, location, completion, mode));
        network.getExecutor().enqueue(
                new LocationRequestBlock(userId, webToken, assistanceID, imageDataProvider, timestamp, location, fileRequest, mode),
                new ResponseHandler(1, fileRequest));
    }

    /**
     * Uploads a picture taken during the call, stamped with the time and the last known location.
     */
    public void uploadPicture(Utilities.Getter imageDataProvider, Blocks.Completion completion) {
        uploadImage(imageDataProvider, new Date(), lastLocation, 0, completion);
    }

    public void captureFrame(int maxSize, Blocks.Completion completion) {
        completion.executeWithError(new com.jackfelle.jfkit.data.Error(FEATURE_UNSUPPORTED_ERROR_CODE, FEATURE_UNSUPPORTED_ERROR_DOMAIN, null, null), false);
    }

    public JSONObject buildAssistanceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("assistanceId", assistanceId);
            json.put("connected", connected);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public void refreshLayout() {
        updateLayout();
    }

    public void applyZoom() {
    }

    public void applyCameraZoom() {
        applyZoom();
    }

    public boolean toggleTorch(boolean enableTorch) {
        return switchTorch(enableTorch);
    }

    public void resetAssistanceMode() {
        assistanceMode = AssistanceMode.NONE;
        updateToolbar();
    }

    public void refreshCameraSystem() {
    }

    public void stopBarcodeScanner() {
        setAssistanceMode(AssistanceMode.BARCODE_SCANNING, false);
    }

    public void handleIceCandidate(IceCandidate candidate) {
        PeerConnectionClient client = peerConnectionClient;
        if (client != null) {
            PeerConnectionClient.addIceCandidate(client, candidate);
        }
    }

    /**
     * The assistance started and the RTC client has the peer's configuration (ICE servers): the
     * peer connection is made with it, its remote video going to the screen's video sink.
     */
    public void onPeerConfig(PeerConfig config) {
        PeerConnectionClient client = peerConnectionClient;
        if (client == null) {
            Logger2.error(this, "Dropping peer configuration: no peer connection client.");
            return;
        }
        client.addVideoSink(videoSink, config);
    }

    public final void setVideoSink(VideoSink sink) {
        videoSink = sink;
    }

    public final VideoSink getVideoSink() {
        return videoSink;
    }

    /**
     * The local offer or answer goes to the peer through the RTC client (the server).
     */
    public void sendLocalDescription(SessionDescription description) {
        RtcClient client = rtcClient;
        if (client == null) {
            Logger2.error(this, "Dropping local description: no RTC client.");
            return;
        }
        if (description.type == SessionDescription.Type.OFFER) {
            client.sendOffer(description);
        } else {
            client.sendAnswer(description);
        }
    }

    /**
     * An offer or an answer of the peer, as the RTC client received it.
     */
    public void setRemoteDescription(SessionDescription description) {
        PeerConnectionClient client = peerConnectionClient;
        if (client == null) {
            Logger2.error(this, "Dropping remote description: no peer connection.");
            return;
        }
        // A remote offer, once set, has the client create its answer (RemoteOfferSdpObserver).
        client.processSessionDescription(description, new Blocks.SimpleCompletion(null, null));
    }

    public void onSessionNotice(AppLifecycleManager sender, ChatRoomMessage message, String noticeCode, boolean success) {
        showChatMessage(message);
    }

    public void onRemoteMuteToggled() {
    }

    public void onRemoteUserJoined(String user) {
    }

    public void onPauseVideo() {
        setStreamingEnabled(false);
    }

    public void onHoldStateChanged() {
        callPaused = !callPaused;
    }

    public void onFreezeChanged(boolean isViewer) {
    }

    public void onArCalibrationChanged(boolean isActive) {
    }

    public void onArStopped() {
    }

    public void onCameraRequested() {
    }

    public void onVideoReady() {
        updateVideoViews();
    }

    public void onAttachmentPicked(String assistanceID, String attachmentID) {
    }

    public void onErrorResponse(int which, Blocks.Completion completion) {
        completion.executeWithError(new com.jackfelle.jfkit.data.Error(which, ERROR_DOMAIN, null, null), false);
    }

    public void requestAssistance(String recipient) {
    }

    public void onPermissionsGranted() {
        connect();
    }

    // Heard on the camera's thread (NativeVideoCapturer): the layout changes on the UI thread.
    public void onOrientationMismatch() {
        runOnUiThread(this::updateLayout);
    }

    //--------------------------------------------------------------------------------------------
    // Drawings and gestures on the board. A plain call has no 3D scene: nothing is placed and the
    // gestures are left to the board itself (null).

    /**
     * A shape drawn on the board goes to the other side, at its point relative to the drawing
     * (as on the expert's screen).
     */
    public void onDrawingCommit(BoardView view, String shape, Geometry.Point point, Blocks.Completion completion) {
        assistanceContext.commitDrawing(shape, FlatShape.toRelativePoint(point, view.getDrawingBounds()), completion);
    }

    public void onDrawingSubmit(BoardView view, String shape, Geometry.Point point, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void onAssistanceStatus(BandwidthEstimator sender, int status, boolean toasted) {
        updateIndicators();
    }

    public Trackable onTap(Geometry.Point point) { return null; }
    public Trackable onMultiTouch(ArrayList events) { return null; }
    public Trackable onSingleTap(Geometry.Point point) { return null; }
    public Trackable onSelect(Trackable gesture, String identifier, Integer countSpread) { return null; }
    public Trackable onRectGesture(Geometry.Rect rect, int spread) { return null; }
    public Trackable onRectSelect(Geometry.Rect rect, int spread) { return null; }
    public Trackable onMultiSelect(ArrayList identifiers) { return null; }
    public Trackable onFling(Trackable gesture, String type, Integer differential) { return null; }
    public Trackable onPinch(Geometry.Point replace, Geometry.Point old) { return null; }
    public Trackable onDragGesture(Geometry.Point diff, Geometry.Point translate) { return null; }
    public Trackable onZoom(Geometry.Point center, float scale, int identifier) { return null; }
    public Trackable onPanStart(Geometry.Point point, float velocity, int angle) { return null; }
    public Trackable onDoubleTap(Geometry.Point point, float distance) { return null; }
    public Trackable onRotate(Geometry.Point point, float distance) { return null; }

    public void onLongPress(Geometry.Point point, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void onPointEvent(Geometry.Point point, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void onOrientationChanged(float[] matrix, float fov, float width) {
        setViewMatrix(matrix);
    }

    //--------------------------------------------------------------------------------------------
    // CallControl: what the peer's commands ask of the screen, in the forms the screens name.

    @Override public void applyTransform(float[] transform, float scaleX, float scaleY) { onProjectionChanged(transform, scaleX, scaleY); }
    @Override public void convertPointAsync(Geometry.Point point, Blocks.Completion completion) { immersePoint(point, completion); }
    @Override public void resolveAnchorAsync(Geometry.Point anchorPt, Blocks.Completion completion) { prepareAnchor(anchorPt, completion); }
    @Override public Trackable findShapeAt(Geometry.Point point) { return drawMark(point); }
    @Override public Trackable findShapeAtPoint(Geometry.Point point) { return drawBlink(point); }
    @Override public Trackable findShapeBetween(Geometry.Point srcPoint, Geometry.Point dstPoint) { return drawArrow(srcPoint, dstPoint); }
    @Override public Trackable findShapeInRect(Geometry.Rect rect, int index) { return drawImage(rect, index); }
    @Override public Trackable findShapeNear(Geometry.Point anchorPt, float height, int index) { return drawSymbol(anchorPt, height, index); }
    @Override public Trackable findShapesInList(ArrayList anchors) { return drawLine(anchors); }
    @Override public Trackable updateShapeLabel(Trackable job, String label, Integer status) { return drawText(job, label, status); }
    @Override public void releaseResources() { cleanUpRtc(); }
    @Override public void setAssistanceSession(com.dorvano.assistance.AssistanceSession session) { attachSession(); }
    @Override public void setAudioMuted(AssistanceContext client, boolean isAudioMuted) { setMuted(isAudioMuted); }
    @Override public void setLocalVideo(boolean show) { applyVideoEnabled(this, show); }
    @Override public void setRemoteEnabled(AssistanceContext client, boolean enabled) { setStreamingEnabled(enabled); }
    @Override public void setRecording(boolean isRecording) { updateIndicators(); }
    @Override public void setShapeIndex(AssistanceContext client, int newIndex) { updateToolbar(); }
    @Override public void setSpeakerOn(boolean enable) { onAudioStateChanged(); }
    @Override public void startCall() { connect(); }

    public Trackable drawSymbol(Geometry.Point anchor, float diameter, int shape) { return null; }
    public Trackable drawArrow(Geometry.Point head, Geometry.Point tail) { return null; }
    public Trackable drawMark(Geometry.Point anchor) { return null; }
    public Trackable drawText(Trackable trackable, String message, Integer color) { return null; }
    public Trackable drawImage(Geometry.Rect boundingRect, int drawableResId) { return null; }
    public Trackable drawLine(ArrayList points) { return null; }
    public Trackable drawBlink(Geometry.Point anchor) { return null; }
    public Trackable addSymbol(Geometry.Point anchor, float diameter, int shape) { return null; }
    public Trackable addMark(Geometry.Point anchor, float height) { return null; }
    public Trackable addLine(ArrayList anchors) { return null; }
    public Trackable addText(Trackable trackable, String message, Integer color) { return null; }
    public Trackable addArrow(Geometry.Point head, Geometry.Point tail) { return null; }
    public Trackable addBlink(Geometry.Point anchor, float height) { return null; }
    public Trackable addImage(Geometry.Rect boundingRect, int drawableResId) { return null; }

    public void prepareAnchor(Geometry.Point anchor, Blocks.Completion completionHandler) {
        unsupported(completionHandler);
    }

    public void immersePoint(Geometry.Point point, Blocks.Completion completionHandler) {
        unsupported(completionHandler);
    }

    public void prepareBoardAnchor(BoardView view, String id, Geometry.Point anchor, Blocks.Completion completionHandler) {
        unsupported(completionHandler);
    }

    public void immerseBoardPoint(BoardView view, String id, Geometry.Point anchor, Blocks.Completion completionHandler) {
        unsupported(completionHandler);
    }

    private static void unsupported(Blocks.Completion completion) {
        completion.executeWithError(new com.jackfelle.jfkit.data.Error(FEATURE_UNSUPPORTED_ERROR_CODE, FEATURE_UNSUPPORTED_ERROR_DOMAIN, null, null), false);
    }

    //--------------------------------------------------------------------------------------------
    // Capabilities.

    public boolean isFreezeApplicable() { return true; }
    public boolean isBlinkApplicable() { return true; }
    public boolean isMarkApplicable() { return false; }
    public boolean isArApplicable() { return false; }
    public boolean isArAvailable() { return false; }
    public boolean isArDisabled() { return !isArAvailable(); }
    public boolean isArTrackingActive() { return false; }
    public boolean supportsDemoMode() { return false; }
    public boolean isDemoSupported() { return supportsDemoMode(); }
    public boolean hasMultipleCameras() { return false; }
    public boolean canScreenSharing() { return false; }
    public boolean canFileSharing() { return false; }
    public boolean isModeSupported(AssistanceMode mode) {
        // AR here asks the other side's scene, as far as the other side allows it.
        return mode == AssistanceMode.NONE || mode == AssistanceMode.FREEZE
                || mode == AssistanceMode.AUGMENTED_REALITY && features.isAugmentedRealityEnabled();
    }
    public boolean isRemoteVideoOn() { return connected; }
    public boolean canSwitchCamera(boolean isDemoMode) { return hasMultipleCameras() && !isDemoMode; }
    public boolean isCameraSwitchable() { return canSwitchCamera(demoMode); }
    public boolean canRecord() { return false; }
    public boolean isVideoAllowed() { return true; }
    public boolean isScreenShareSupported() { return canScreenSharing(); }
    public boolean isHandRaised() { return false; }
    public boolean isVideoEnabled() { return assistanceSession.isVideoEnabled(); }
    public boolean shouldRestoreAudio() { return !muted; }
    public boolean isPipEnabled() { return false; }
    public boolean isStatsEnabled() { return true; }
    public boolean isRecoveryEnabled() { return false; }
    public boolean isTrackpadModeEnabled() { return false; }
    public boolean isAudioOnly() { return !isVideoEnabled(); }
    public boolean isFreezeActive() { return assistanceMode == AssistanceMode.FREEZE; }
    public boolean isStreamDocked() { return false; }
    public boolean isAudioSessionActive() { return !muted; }
    public float getDisplayAspectRatio() { return getVideoAspectRatio(); }
    public float getSampleAspectRatio() { return getVideoAspectRatio(); }
    public Integer getThemeColor() { return null; }
    public Integer getAccentColor() { return getThemeColor(); }
    public String getLogName() { return getClass().getSimpleName(); }
    public AppLifecycleManager getAssistanceManager() { return null; }
    public Language getMessageBubble(ChatDirection direction) { return getLanguage(direction); }

    /**
     * Messages of the customer are in the incoming language, all others in the outgoing one.
     */
    public Language getLanguage(ChatDirection direction) {
        TranslationSettings settings = assistanceSession.getTranslationSettings();
        if (settings == null) {
            return null;
        }
        return direction == ChatDirection.INCOMING_FROM_CUSTOMER ? settings.incomingLanguage : settings.outgoingLanguage;
    }

    //--------------------------------------------------------------------------------------------
    // Interfaces.

    /**
     * The meeting session tells that its meeting stopped (MeetingSession.onMeetingStopped, as it
     * leaves it); otherwise the RTC client tells that the other side ended the assistance
     * (acdsessionclosed on the customer's side).
     */
    @Override
    public void onStopped() {
        if (meetingSession.getState() == MeetingState.MEETING_TRANSITION_ON_OFF) {
            onMeetingStopped();
        } else {
            onPeerStateChanged(assistanceContext, true);
        }
    }

    @Override
    public void onCommand(String subtype, String action) {
        // A command sent through the server takes the way of one from the data channel.
        assistanceContext.handleCommand(subtype, action);
    }

    // The RTC client's setMuted: the other side ended the assistance (acdsessionclosed on the
    // expert's side).
    @Override
    public void onMuteChanged(boolean flag) {
        onPeerStateChanged(assistanceContext, true);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        handleIceCandidate(candidate);
    }

    @Override
    public void onMeetingIdReceived(String id) {
        onMeetingStarted(id);
    }

    @Override
    public void onStartFailed() {
        onError(-1, "Failed to start the meeting.");
    }

    @Override
    public void onStopFailed() {
        onStopFailed(new LogTagSupplier(getLogName()), new WeakReference<>(this));
    }

    @Override
    public void onError(Throwable error) {
        onException(error);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logger2.info(this, "WEBRTC Signaling state: " + signalingState);
    }

    @Override
    public void onMeetingEnded() {
        onSessionEnded();
    }

    @Override
    public void onPeerConnected() {
        onConnected();
    }

    @Override
    public void remoteExpertLostConnection() {
        onConnectionLost();
    }

    @Override
    public void onLegacyStats(StatsReport[] reports) {
        onStatsReport(reports);
    }

    public void onStatsReport(StatsReport[] reports) {
        bandwidthMonitor.updateStats(reports);
    }

    @Override
    public void onStatsReport(RTCStatsReport report) {
    }

    @Override
    public JSONObject getSessionJson() {
        return buildAssistanceJson();
    }

    @Override
    public void onPeerMessage(String msgId, String msg) {
        handlePayload(msg);
    }

    @Override
    public void onSessionReady(AssistanceContext context, ConnectionQuality quality) {
        updateConnectionQuality(quality);
    }

    @Override
    public void onStateChanged(AssistanceContext context, boolean isConnected) {
        setConnected(isConnected);
    }

    //--------------------------------------------------------------------------------------------
    // Commands of the data channel.

    public void handlePayload(String payload) {
        AssistanceContext.processMessage(assistanceContext, payload);
    }

    public void sendRemoteCommand(Object value, String command) {
        getSignalingClient().sendMessage(command, value, false);
    }

    public void sendRemoteParameter(Object value, String name) {
        sendRemoteCommand(value, name);
    }

    /**
     * A message for the peer (signalling or command) goes to the server as a socket event.
     */
    public void sendOutgoingMessage(AssistanceOutgoingMessage message) {
        AppLifecycleManager manager = getCoreManager();
        if (manager == null) {
            Logger2.error(this, "Dropping outgoing message: no core manager.");
            return;
        }
        manager.getNetworkManager().postSocketEvent(message);
    }

    public final AppLifecycleManager getCoreManager() {
        return getAssistanceManager();
    }

    public void onAssistanceResponse(String messageId, boolean success, com.jackfelle.jfkit.data.Error error) {
        if (!success && error != null) {
            Logger2.error(this, "Assistance request " + messageId + " failed.");
        }
    }

    //--------------------------------------------------------------------------------------------
    // Drawings.

    /**
     * A shape of the other side (a drawing received) is shown on the board.
     */
    public void addShape(Object shape) {
        shapes.add(shape);
        BoardView board = getBoardView();
        if (board != null && shape instanceof Shape) {
            runOnUiThread(() -> board.addRemoteShape((Shape) shape));
        }
    }

    public void setShapeType(ShapeType type) {
        shapeType = type;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public Geometry.Rect getViewBounds() {
        View view = mainView != null ? mainView : getWindow().getDecorView();
        return new Geometry.Rect(new Geometry.Point(0, 0), new Geometry.Size(view.getWidth(), view.getHeight()));
    }

    public Geometry.Rect getDrawingBounds() {
        BoardView board = getBoardView();
        return board == null ? null : board.getDrawingBounds();
    }

    public void setRemoteZoom(float zoom) {
        remoteZoom = zoom;
        updateCaptureZoom();
    }

    public void updateCaptureZoom() {
        zoomLevel = Math.max(0.0F, Math.min(1.0F, (remoteZoom * zoomFactor - 1.0F) / 4.0F));
        applyZoom();
    }

    public float[] getTransform() {
        return viewMatrix;
    }

    public void setViewMatrix(float[] matrix) {
        viewMatrix = matrix;
    }

    public void clearArTracking() {
        viewMatrix = null;
    }

    public void beginArRendering() {
        updateVideoViews();
    }

    public void setActiveTool(Object tool) {
        setDrawingActive(tool != null);
    }

    //--------------------------------------------------------------------------------------------
    // Views.

    public void showPreview(Bitmap bitmap) {
        preview = bitmap;
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            fragment.refresh();
        }
    }

    public void showChatMessage(ChatRoomMessage message) {
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null && message != null) {
            fragment.showMessage(message);
        }
    }

    public void showNotice(String text) {
        if (statusText != null) {
            statusText.setText(text);
            statusText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        } else if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void handleSpeechText(String text) {
        setSpeechResult(text);
        sendChatMessage(text);
    }

    public void setSpeechResult(String text) {
        speechResult = text;
        updateSpeechViews();
    }

    public String getSpeechResult() {
        return speechResult;
    }

    public void closeDialog(String tag) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public void dismissDialog(String tag) {
        closeDialog(tag);
    }

    public void updateProgress(String message, boolean hidden) {
        setProgressVisible(!hidden);
        if (message != null) {
            showNotice(message);
        }
    }

    public void updateLayout() {
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            fragment.refreshLayout();
        }
    }

    public void updateVideoViews() {
        View view = getRemoteView();
        if (view != null) {
            view.setVisibility(isRemoteVideoOn() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void updateVideoView() {
        updateVideoViews();
    }

    public void updateToolbar() {
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            fragment.setToolbarEnabled(toolbarEnabled);
        }
    }

    // The HUD's views are touched on the UI thread (the peer's connection is heard on a worker).
    public void updateControls() {
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            runOnUiThread(fragment::refresh);
        }
    }

    public void refreshControls() {
        updateControls();
    }

    public void updateIndicators() {
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            runOnUiThread(() -> fragment.setMuted(muted));
        }
    }

    public void updateOverlays() {
        if (overlayView != null) {
            overlayView.setVisibility(overlayHidden ? View.GONE : View.VISIBLE);
        }
    }

    public void updateSpeechViews() {
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            fragment.refresh();
        }
    }

    public void hideMenus() {
        AssistanceFragment fragment = getAssistanceFragment();
        if (fragment != null) {
            fragment.hideMenus();
        }
    }

    public void resetToolState() {
        setActiveTool(null);
        updateToolbar();
    }

    public void setFullscreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        updateLayout();
    }

    public void setFullScreen(boolean fullScreen) {
        setFullscreen(fullScreen);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
        updateToolbar();
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
    }

    public void setStatusVisible(boolean visible) {
        statusVisible = visible;
        if (statusText != null) {
            statusText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        updateControls();
    }

    public void setMainViewSelected(boolean selected) {
        View view = getMainView();
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public void setRemoteViewActive(boolean remote) {
        setMainViewSelected(!remote);
    }

    public void scheduleOnUiThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void beforeSharedViewAttached() {
    }

    public void afterSharedViewAttached() {
        updateLayout();
    }

    //--------------------------------------------------------------------------------------------
    // Getters and setters.

    public final PeerConnectionClient getPeerConnectionClient() { return peerConnectionClient; }
    public void setPeerConnectionClient(PeerConnectionClient client) { peerConnectionClient = client; }
    public final PeerConnectionClient getCallController() { return peerConnectionClient; }
    public final PeerConnectionClient getVideoClient() { return peerConnectionClient; }
    public final PeerConnection getPeerConnection() { return peerConnectionClient == null ? null : PeerConnectionClient.getPeerConnection(peerConnectionClient); }
    public final RtcClient getRtcClient() { return rtcClient; }
    public final void setRtcClient(RtcClient client) { rtcClient = client; }
    public final AssistanceContext getSignalingClient() { return assistanceContext; }
    public final AssistanceContext getMessenger() { return assistanceContext; }
    public final AssistanceContext getAssistanceContext() { return assistanceContext; }
    public final AssistanceContext getAssistanceClient() { return assistanceContext; }
    public AssistanceFragment getAssistanceFragment() { return assistanceFragment; }
    public final void setAssistanceFragment(AssistanceFragment fragment) { assistanceFragment = fragment; presenter = fragment; fragment.setShapeSelectionHandler(this); }
    public AssistanceFragment getVideoFragment() { return assistanceFragment; }
    public final void setVideoFragment(AssistanceFragment fragment) { assistanceFragment = fragment; presenter = fragment; fragment.setShapeSelectionHandler(this); }
    public final AssistanceContext getSession() { return assistanceContext; }
    public final BoardScreenBaseBinding getBinding() { return binding; }
    public final void setBinding(BoardScreenBaseBinding binding) { this.binding = binding; }
    public final BoardView getBoardView() { return binding == null ? null : binding.boardView; }
    public final AssistanceStarted getConfiguration() { return configuration; }
    public final void setConfiguration(AssistanceStarted configuration) { this.configuration = configuration; }
    public final AssistanceStarted getInitialRequest() { return configuration; }
    public final AssistanceStarted getStartedEvent() { return configuration; }
    public final String getAssistanceID() { return assistanceId; }
    public final void setAssistanceID(String id) { assistanceId = id; }
    public final String getAssistanceId() { return assistanceId; }
    public final void setAssistanceId(String id) { assistanceId = id; }
    public final String getCompanyCode() { return companyCode; }
    public final String getCompanyName() { return companyName; }
    public final String getOperatorCode() { return operatorCode; }
    public final String getOperatorName() { return operatorCode; }
    public final String getFirstName() { return firstName; }
    public final String getLastName() { return lastName; }
    public final String getOperatorFirstName() { return firstName; }
    public final String getOperatorLastName() { return lastName; }
    public final boolean isDemoMode() { return demoMode; }
    public final boolean isConnected() { return connected; }
    public final boolean isActive() { return active; }
    public final boolean isPaused() { return callPaused; }
    public final boolean isCallPaused() { return callPaused; }
    public final boolean isPeerClosed() { return peerConnectionClient == null; }
    public final boolean isScreenSharing() { return screenSharing; }
    public final boolean getSharingState() { return screenSharing; }
    public final boolean isDrawingActive() { return drawingActive; }
    public final void setDrawingActive(boolean active) { drawingActive = active; }
    public final boolean isFreezeSyncEnabled() { return freezeSyncEnabled; }
    public final void setFreezeSyncEnabled(boolean enabled) { freezeSyncEnabled = enabled; }
    public final long getCallStartTime() { return callStartTime; }
    public final long getConnectionStartTime() { return connectionStartTime; }
    public final ConnectionQuality getConnectionQuality() { return connectionQuality; }
    public final void setConnectionQuality(ConnectionQuality quality) { connectionQuality = quality; }
    public final AssistanceMode getAssistanceMode() { return assistanceMode; }
    public final String getErrorDomain() { return ERROR_DOMAIN; }
    public final View getMainView() { return mainView; }
    public final View getLocalView() { return localView; }
    public final View getRemoteView() { return remoteView; }
    public final View getRenderView() { return mainView; }
    public final View getSharedView() { return mainView; }
    public final void setVideoViews(View local, View remote) { localView = local; remoteView = remote; mainView = remote; }
    public final float getVideoAspectRatio() { return videoAspectRatio; }
    public final void setVideoAspectRatio(float ratio) { videoAspectRatio = ratio; }
    public final boolean hasVideoAspectRatio() { return videoAspectRatio > 0; }
    public final float getFrozenAspectRatio() { return videoAspectRatio; }
    public final boolean isTakingPicture() { return takingPicture; }
    public final void setTakingPicture(boolean taking) { takingPicture = taking; }
    public final void setCaptureEnabled(boolean enabled) { captureEnabled = enabled; }
    public final boolean isMuted() { return muted; }
    public final Location getLastLocation() { return lastLocation; }
    public final Bitmap getPreview() { return preview; }
    public final ArrayList<Object> getShapes() { return shapes; }

    public void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            reconnecting = false;
            // A screen whose commands wait for the call (WebRtcMeetingActivity) sends them from now on.
            assistanceContext.setEnabled(true);
        }
        updateControls();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        updateIndicators();
    }

    public boolean switchTorch(boolean enabled) {
        if (torchEnabled == enabled) {
            return false;
        }
        sendRemoteCommand(enabled, "torch");
        return true;
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
        updateToolbar();
    }

    public void setTorchOn(boolean on) {
        setTorchEnabled(on);
    }

    public final boolean isTorchEnabled() {
        return torchEnabled;
    }

    public boolean setAssistanceMode(AssistanceMode mode, boolean enabled) {
        return setModeEnabled(mode, enabled);
    }

    /**
     * At most one mode is on at a time. Returns false when the mode isn't supported.
     */
    public boolean setModeEnabled(AssistanceMode mode, boolean enabled) {
        if (enabled && !isModeSupported(mode)) {
            return false;
        }
        if (enabled == (assistanceMode == mode)) {
            return true;
        }
        onModeChanged(mode, enabled);
        return true;
    }
}
