/*
 * Runs one live WebRTC assistance session. It reads call settings from the launching intent,
 * builds the peer connection client and places the local and remote previews. It then relays
 * drawings, camera commands and feature toggles between the HUD fragment, the drawing board and
 * the remote peer. Outgoing commands go through sendProtocolCommand, over the data channel when
 * asked and otherwise (or after a failed send) over the signaling socket; incoming commands arrive
 * through the protocol handler callbacks and become board shapes, camera changes or feature
 * changes. At most one Feature is active at a time: toggleFeature guards that slot and
 * onFeatureToggled applies its layout effects on the UI thread. Subclasses supply the
 * role-specific parts (camera, pictures, uploads, AR, disconnect), and each newly attached HUD is
 * re-synchronized with all the state it shows.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.RtcSettings;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvano.assistance.MeetingHandler;
import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppPermissions;
import com.dorvano.client.dependencies.webrtc.AssistanceCapabilities;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.AudioRouter;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.data.DrawingTool;
import com.dorvano.client.dependencies.webrtc.data.Feature;
import com.dorvano.client.dependencies.webrtc.data.shapes.ArrowShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LineShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.MarkerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.OvalShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.PointShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.RectShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.TextShape;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHUDFragment;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceRecognizedDialogFragment;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceTextDialogFragment;
import com.dorvano.client.dependencies.webrtc.util.BandwidthIndicator;
import com.dorvano.client.dependencies.webrtc.util.OnCallEvents;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.dependencies.webrtc.views.ZoomListener;
import com.dorvano.client.dependencies.zxing.BarCodeScannerFragment;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.activities.DialogPresentingActivity;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.fragments.ChatPictureDialogFragment;
import com.dorvano.client.layout.helpers.Utils;
import com.dorvano.client.utilities.ActyRTCClient;
import com.dorvano.client.utilities.AppRTCClient;
import com.dorvano.client.utilities.GoogleVoiceRecognizer;
import com.dorvano.client.video.InputManager;
import com.dorvano.core.location.LocationManager;
import com.dorvano.core.managers.CoreManager;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.AssistanceOutgoingProtocolMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.LocationAddress;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.network.http.HTTPFrontEndController;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PhotoGalleryManager;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.DateFormatFactory;
import com.dorvano.utilities.Files;
import com.dorvano.utilities.GPS;
import com.dorvano.utilities.JSON;
import com.google.zxing.Result;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;
import com.serenegiant.dialog.MessageDialogFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * CM is the core manager type whose observer callbacks this activity receives and whose network
 * interface carries outgoing protocol messages and assistance stop requests.
 */
@SuppressWarnings("unused")
public abstract class AssistanceActivity<CM extends CoreManager<?, ?, ?, ?>>
        extends
            DialogPresentingActivity
        implements
            AssistanceCapabilities.Observer,
            AssistanceHUDFragment.Delegate,
            AssistanceHUDFragment.Observer,
            AssistanceProtocolHandler.Delegate,
            AssistanceProtocolHandler.Observer,
            AssistanceRecognizedDialogFragment.Delegate,
            BackgroundStateMonitor.Observer,
            BandwidthIndicator.Delegate,
            BarCodeScannerFragment.Listener,
            BoardView.Delegate,
            ChatPictureDialogFragment.ChatPictureContainer,
            CoreManager.Observer<CM>,
            OnCallEvents,
            PeerConnectionClient.PeerConnectionEvents,
            PercentFrameLayout.Observer,
            AppRTCClient.SignalingEvents,
            ZoomListener,
            MeetingHandler.MeetingInterface,
            MessageDialogFragment.MessageDialogListener,
            InputManager.CameraChangeListener
{
    public static final int STAT_CALLBACK_PERIOD = 5000;
    /**
     * Intent extra keys read by readIntentExtras. Every extra missing from the bundle falls back
     * to the default written there, except the operator key: without it the activity is cancelled
     * in onCreate.
     */
    public static final String EXTRA_COMPANYNAME = "com.dorvano.client.companyName";
    public static final String EXTRA_COMPANYCODE = "com.dorvano.client.companyCode";
    public static final String EXTRA_OPERATOR = "com.dorvano.client.operator";
    public static final String EXTRA_ASSISTANCE_OPERATOR = "com.dorvano.client.assistanceOperator";
    public static final String EXTRA_LASTNAME = "com.dorvano.client.lastName";
    public static final String EXTRA_FIRSTNAME = "com.dorvano.client.firstName";
    public static final String EXTRA_CONFIGURATION = "com.dorvano.client.configuration";
    public static final String EXTRA_DEMO = "com.dorvano.client.demo";
    public static final String EXTRA_DISPLAY_HUD = "com.dorvano.client.displayHUD";
    public static final String EXTRA_USE_BACK_CAMERA = "com.dorvano.client.useBackCamera";
    public static final String EXTRA_VIDEO_CALL = "com.dorvano.client.videoCall";
    public static final String EXTRA_VIDEO_WIDTH = "com.dorvano.client.videoWidth";
    public static final String EXTRA_VIDEO_HEIGHT = "com.dorvano.client.videoHeight";
    public static final String EXTRA_VIDEO_FPS = "com.dorvano.client.videoFPS";
    public static final String EXTRA_VIDEO_BITRATE = "com.dorvano.client.videoBitrate";
    public static final String EXTRA_VIDEO_CODEC = "com.dorvano.client.videoCodec";
    public static final String EXTRA_HWCODEC_ENABLED = "com.dorvano.client.hwCodecEnabled";
    public static final String EXTRA_CAPTURE_TO_TEXTURE_ENABLED = "com.dorvano.client.captureToTextureEnabled";
    public static final String EXTRA_FLEXFEC_ENABLED = "com.dorvano.client.flexCodecEnabled";
    public static final String EXTRA_NO_AUDIO_PROCESSING_ENABLED = "com.dorvano.client.noAudioProcessingEnabled";
    public static final String EXTRA_AECDUMP_ENABLED = "com.dorvano.client.aecDumpEnabled";
    public static final String EXTRA_OPENSLES_ENABLED = "com.dorvano.client.openSLESEnabled";
    public static final String EXTRA_DISABLE_BUILT_IN_AEC = "com.dorvano.client.disableBuiltInAEC";
    public static final String EXTRA_DISABLE_BUILT_IN_AGC = "com.dorvano.client.disableBuiltInAGC";
    public static final String EXTRA_DISABLE_BUILT_IN_NS = "com.dorvano.client.disableBuiltInNS";
    public static final String EXTRA_ENABLE_LEVEL_CONTROL = "com.dorvano.client.levelControlEnabled";
    public static final String EXTRA_GOOG_CPU_OVERUSE_DETECTION_ENABLED = "com.dorvano.client.googCPUOveruseDetectionEnabled";
    public static final String EXTRA_AUDIO_BITRATE = "com.dorvano.client.audioBitrate";
    public static final String EXTRA_AUDIO_CODEC = "com.dorvano.client.audioCodec";
    public static final String EXTRA_TRACING = "com.dorvano.client.tracing";
    /**
     * Domain and code of the Error that requestLocationUpdate hands to its completion when no
     * location manager could be created.
     */
    public static final String ERROR_DOMAIN = AssistanceActivity.class.getSimpleName();
    public static final int ERROR_MISSING_LOCATION_MANAGER = 0x1;
    private static final String EXTRA_PREFIX = "com.dorvano.client";
    protected static final float CAPTURE_ZOOM_MIN_FACTOR = 1.0f;
    protected static final float CAPTURE_ZOOM_MAX_FACTOR = 5.0f;
    protected static final int PHOTO_GALLERY_REQUEST_CODE = 100;
    protected static final int CAPTURE_PICTURE_DEFAULT_MAX_SIZE = 2000;
    protected static final int SEND_PHOTO_MAXIMUM_ATTEMPTS = 3;
    /**
     * Shared formatter for the EXIF DateTime tag, created on first use under synchronization so
     * threads tagging images at the same time get one instance. The pattern separates the date
     * fields with colons and puts a space before the time, which is the layout the EXIF DateTime
     * attribute uses.
     */
    protected static final Lazy<DateFormat> EXIF_DATE_FORMAT = Lazy.newSynchronizedInstance(() -> {
        return DateFormatFactory.newUnlocalizedDateFormatWithPattern("yyyy':'MM':'dd' 'HH':'mm':'ss");
    });

    /**
     * Request code for the microphone permission asked before starting voice recognition;
     * onRequestPermissionsResult matches on it to resume the toggle.
     */
    private static final int TTS_PERMISSIONS_REQUEST = 1;

    public static final String EXTRA_RECONNECT = "com.dorvano.client.reconnect";
    public static final String EXTRA_PAUSED = "com.dorvano.client.paused";
    public static final String EXTRA_LOOPBACK = "com.dorvano.client.loopback";
    public static final String EXTRA_RUNTIME = "com.dorvano.client.runtime";

    protected static final int UNCHANGED = -1;

    /**
     * Meeting point for a local text shape and the 3D anchor computed for it in AR mode. The shape
     * and the anchor can arrive in either order, so whichever comes first is stored here.
     * _response records that an anchor answer has arrived even when that answer was null.
     */
    protected static class AnchorRequest {
        public TextShape _shape;
        public Geometry.Point3D _anchor3D;
        public boolean _response;
    }

    /**
     * Lock for the elapsed-time reference and timer pair, so replacing the timer and resetting the
     * reference cannot interleave with readers on the timer thread.
     */
    protected Object getElapsedTimeLock() {
        return _elapsedTimeLock;
    }

    /**
     * Serial queue on which remote zoom, barcode scanning and demo mode commands are applied one
     * at a time, in the order the protocol handler delivers them.
     */
    protected OperationQueue getSerialQueue() {
        return _serialQueue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys go to AudioRouter first; when it reports the key as handled, the activity's default
        // key handling is skipped.
        if (AudioRouter.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same routing as onKeyUp: AudioRouter gets the key-down first and only unhandled keys
        // reach the default handling.
        if (AudioRouter.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageDialogResult(MessageDialogFragment dialog, int requestCode,
                                      String[] permissions, boolean granted) {
        // The rationale dialog is closed whatever the answer. Only a positive answer asks for the
        // permissions again, and only on API 23 or later, where runtime permission requests exist;
        // the result comes back through onRequestPermissionsResult with the same request code.
        dialog.dismiss();
        if (!granted) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Implemented by subclasses to surface a session failure; onConnectionLost passes the
     * localized ICE failure message here.
     */
    protected abstract void reportError(String error);

    /**
     * Shapes waiting for their 3D anchor, keyed by shape unique ID. A TreeMap with natural
     * ordering throws on a null key, which is why onLocalTextShapeCreated rejects null IDs before
     * looking up. The methods in this class only read, complete and remove entries.
     */
    protected Map<String, AssistanceActivity.AnchorRequest> _shapesAwaitingAnchor3D
            = new TreeMap<>();

    /**
     * Delivers the anchor answer for a shape. If the shape has not been created yet, the point,
     * even a null one, is parked in the request for onLocalTextShapeCreated to pick up. If the
     * shape is already there, a null point means immersion failed and a real point places the
     * shape. An ID with no pending request is only logged.
     */
    protected void on3DPoint(String shapeID, Geometry.Point3D point3D) {
        AnchorRequest anchorRequest = _shapesAwaitingAnchor3D.get(shapeID);
        if (anchorRequest == null) {
            Logger.logError(getLogTag(), "Unaddressed Point3D for ShapeID: " + shapeID);
            return;
        }
        TextShape shape = anchorRequest._shape;
        // Set before branching so a later onLocalTextShapeCreated can tell a stored null anchor (a
        // failed answer) from an answer that has not come back yet.
        anchorRequest._response = true;
        if (shape == null) {
            anchorRequest._anchor3D = point3D;
        }
        else {
            if (point3D == null) {
                on3DImmersionFailed(shapeID);
            }
            else {
                onShapeReady(shape, point3D);
            }
        }
    }

    /**
     * Drops the pending request and the shape from the board, then tells the user with a long
     * toast. When the board view is gone it returns at once and leaves the request in the map.
     */
    private void on3DImmersionFailed(String shapeID) {
        BoardView boardView;
        boardView = getBoardView();
        if (boardView == null) {
            return;
        }
        _shapesAwaitingAnchor3D.remove(shapeID);
        boardView.removeShapeById(shapeID);

        Toast toast = Toast.makeText(this, R.string.ar_immersion_failed, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Clears the pending request, moves the board shape to its 3D anchor, then sends it through
     * onLocalTextAdded, which picks the 3D send because AR is active. Returns without removing the
     * request when the board view is gone.
     */
    private void onShapeReady(TextShape shape, Geometry.Point3D point3D) {
        BoardView boardView = getBoardView();
        if (boardView == null) {
            return;
        }
        String id = shape.getUniqueID();
        _shapesAwaitingAnchor3D.remove(id);
        boardView.updateShapeForID(id, point3D);
        onLocalTextAdded(boardView, shape);
    }

    /**
     * Error codes placed in result messages to the peer and matched in the result handlers.
     * Download failure uses the same value 0x2 as command failure, so
     * onTogglePhotoSharingFeatureResult maps both, and a null error, to the download-failed
     * message.
     */
    private static final int ERROR_CODE_COMMAND_UNKNOWN = 0x1;
    private static final int ERROR_CODE_COMMAND_FAILED = 0x2;
    private static final int ERROR_CODE_MODE_NOT_SUPPORTED_ON_CURRENT_REMOTE_CAMERA = 0x3;
    private static final int ERROR_CODE_DOWNLOAD_FAILED = 0x2;

    private final String recognizedDialogTag = "TranslatingDialog";

    /**
     * The feature currently running, Feature.NONE when idle; read and written only through the
     * synchronized accessors so toggleFeature and other threads see one value.
     */
    private Feature _activeFeature;
    private String _assistanceID;
    private boolean _assistancePaused;
    private boolean _demoModeEnabled;
    private String _operatorFirstName;
    private String _operatorLastName;
    private String _operatorUserName;
    /**
     * True until the first onStart, which clears it before calling connectRTCClient, so later
     * restarts of the activity do not connect a second time.
     */
    private boolean _shouldConnectRTCClientOnStart;
    protected boolean _externalBarcodeScannerActive;
    protected BarCodeScannerFragment _qrCodeScannerFragment;
    protected boolean _shouldReconnect;
    /**
     * Read by the protocol onTakePicture to refuse remote picture requests while it is false.
     */
    protected boolean _resumed;
    private long _connectionStartDateInMilliseconds;
    private Timer _elapsedTimeTimer;
    /**
     * Wall-clock milliseconds from which the HUD session duration is measured; reset together with
     * the timer in resetElapsedTimeTimer.
     */
    private long _elapsedTimeReference;
    private final Object _elapsedTimeLock;
    private final BandwidthIndicator _bandwidthIndicator;
    protected ImageButton _bandwidthButton;
    protected boolean _showingRemoteDesktop;
    private WeakReference<FrameLayout> _hudFragmentContainer;
    private EglBase _eglBase;
    protected boolean _videoEnabled = true;
    /**
     * On see-through smartglasses, true hides the docked preview while no feature and no live
     * pointer are active; set to true by the see-through countdown in resetSeethroughTimer.
     */
    private boolean _shouldSeeThroughDockedPreview;
    /**
     * Freeze handshake state: after this side sends a freeze command it records that a reply is
     * pending and which state it asked for. Both flags are guarded by the protocol handler's
     * monitor.
     */
    private boolean _waitingFreezeResult;
    private boolean _expectedFreezeResult;
    protected PeerConnectionFactory.Options _factoryOptions;
    private final CountDownTimer _screenRecordingCountDownTimer;
    /**
     * True while the screen-recording countdown runs; the elapsed-time task then leaves the HUD
     * duration to the countdown's tick block, so the two timers do not overwrite each other.
     */
    private boolean _screenRecordingTimerInProgress;
    private boolean _screenRecordActive;
    protected boolean _capturingVideo;
    private View _takePictureIndicatorsView;
    private boolean _takePictureIndicatorsViewHidden;
    private View _videoCapturingIndicatorsView;
    private boolean _videoCapturingIndicatorsViewHidden;
    private boolean _iristickCameraAvailable;
    private ChatPictureDialogFragment _chatPictureFragment;
    private WeakReference<BoardView> _boardView;
    private final AssistanceProtocolHandler _protocolHandler;
    private WeakReference<AssistanceHUDFragment> _hudFragment;
    private ImageView _photoSharingPreview;
    /**
     * Placeholder images wrapped in OptionalView, each built from a factory that receives a
     * context; the docked one crops to fill and the floating one fits inside.
     */
    private final OptionalView<ImageView> _screenshotDockedPreview;
    private final OptionalView<ImageView> _screenshotFloatingPreview;
    private boolean _takingPicture;
    /**
     * True only during the synchronous reset in saveAndDismissPhotoSharingPreview. The feature is
     * already NONE at that point, and this flag keeps updateBoardViewPaddings measuring against
     * the photo instead of the docked preview.
     */
    private boolean _savingPhotoSharingPreview;
    private LocationManager _locationManager;
    private LocationAddress _lastLocationAddress;
    private boolean _torchActive;

    private final OperationQueue _serialQueue;
    private WeakReference<ZoomableLayout> _zoomableViewContainer;
    private boolean _zoomableViewHidden;
    private WeakReference<View> _view;
    private WeakReference<ViewGroup> _dockedPreviewContainer;
    private WeakReference<PercentFrameLayout> _dockedPreviewWrapper;
    private WeakReference<View> _dockedPreview;
    private boolean _dockedPreviewHidden;
    private WeakReference<View> _floatingPreview;
    private boolean _boardViewHidden;
    private WeakReference<ViewGroup> _barcodeScannerFragmentContainer;
    private boolean _barcodeScannerFragmentContainerHidden;
    private PowerManager.WakeLock _wakeLock;
    /**
     * Meeting handler created in the constructor with this activity as its callback interface;
     * remote meeting start and stop are forwarded to it.
     */
    protected MeetingHandler _meetingHandler;

    private final AssistanceCapabilities _capabilities;

    private PeerConnectionClient.PeerConnectionParameters _rtcPeerConnectionParameters;
    private PeerConnectionClient _rtcPeerConnectionClient;
    protected AppRTCClient.SignalingParameters _signalingParameters;

    protected boolean _iceConnected;
    protected boolean _isError;
    protected boolean _iceConnectionDisconnected = true;
    private ActyRTCClient _rtcClient;
    private SurfaceViewRenderer _remotePreview;
    /**
     * Width divided by height of the latest remote frame; NaN until the renderer reports its first
     * resolution.
     */
    private float _remotePreviewFrameRatio = Float.NaN;
    private boolean _microphoneActive;
    private AssistanceProtocolHandler.BandwidthState _localBandwidthState;
    private AssistanceProtocolHandler.BandwidthState _remoteBandwidthState;
    private final OperationQueue _capturePictureQueue;
    /**
     * Per-action wall-clock time of the last fallback from data channel to socket, used to
     * throttle repeated fallbacks. It is guarded by synchronizing on the map itself because send
     * failures can arrive from several threads.
     */
    private final Map<String, Long> _tryUsingDataChannelLastSentTimes;
    protected View _toastContainer;
    protected boolean _toastContainerHidden = true;
    protected OperationQueue _toastQueue;
    protected TextView _toastLabel;
    private ActivityIndicatorView _activityIndicatorView;

    /**
     * Capture control values kept as fractions from 0 to 1; only the zoom value is clamped into
     * that range, by setCaptureZoomFactorPercentage.
     */
    protected float _captureExposurePercentage = 0.5f;
    protected float _captureFrameRatePercentage = 1.0f;
    protected float _captureZoomFactorPercentage = 0.0f;

    protected MeetingHandler getMeetingHandler() {
        return _meetingHandler;
    }

    protected synchronized Feature getActiveFeature() {
        return _activeFeature;
    }
    private synchronized void setActiveFeature(Feature newValue) {
        _activeFeature = newValue;
    }

    protected String getAssistanceID() {
        return _assistanceID;
    }
    protected void setAssistanceID(String newValue) {
        _assistanceID = newValue;
    }

    protected boolean isAssistancePaused() {
        return _assistancePaused;
    }
    protected void setAssistancePaused(boolean newValue) {
        _assistancePaused = newValue;
    }

    protected boolean isAugmentedRealityFeatureActive() {
        return getActiveFeature() == Feature.AUGMENTED_REALITY;
    }

    protected BandwidthIndicator getBandwidthIndicator() {
        return _bandwidthIndicator;
    }

    protected boolean isBarcodeScanningFeatureActive() {
        return getActiveFeature() == Feature.BARCODE_SCANNING;
    }

    protected abstract boolean shouldDisplayLocalPreviewInDockedContainer();

    protected AssistanceCapabilities getCapabilities() {
        return _capabilities;
    }

    protected OperationQueue getCapturePictureQueue() {
        return _capturePictureQueue;
    }

    protected synchronized boolean isCapturingVideo() {
        return _capturingVideo;
    }
    /**
     * Ignores repeats. On a change it shows or hides the video capturing indicators on the UI
     * thread, though a visible take-picture indicator still hides the video one.
     */
    protected synchronized void setCapturingVideo(boolean newValue) {
        if (_capturingVideo == newValue) {
            return;
        }
        _capturingVideo = newValue;
        runOnUiThread(() -> {
            setVideoCapturingIndicatorsViewHidden(!newValue);
        });
    }

    private String _companyCode;

    protected synchronized String getCompanyCode() {
        return _companyCode;
    }
    protected synchronized void setCompanyCode(String newValue) {
        _companyCode = newValue;
    }

    private String _companyName;

    protected synchronized String getCompanyName() {
        return _companyName;
    }
    protected synchronized void setCompanyName(String newValue) {
        _companyName = newValue;
    }

    private AssistanceConfiguration _configuration;
    public synchronized AssistanceConfiguration getConfiguration() {
        return _configuration;
    }
    public synchronized void setConfiguration(AssistanceConfiguration newValue) {
        _configuration = newValue;
    }
    protected abstract boolean isOperatorModeEnabled();

    /**
     * Asks the location manager for a fresh address and hands the outcome to the optional
     * completion; with no manager the completion gets an ERROR_MISSING_LOCATION_MANAGER error
     * instead.
     */
    protected void requestLocationUpdate(
            Blocks.CompletionBlock<LocationAddress> updateCompletion
    ) {
        LocationManager manager = getLocationManager();
        if (manager != null) {
            Logger.logDebug(getLogTag(), "Requesting location update.");
            WeakReference<AssistanceActivity> weakSelf = new WeakReference<>(this);
            // The address from every answer, including a null one, replaces the last stored
            // address. The activity is held weakly so a late answer does not keep it alive, while
            // the completion still runs.
            manager.update((successful, locationAddress, error) -> {
                AssistanceActivity<?> strongSelf = weakSelf.get();
                if (strongSelf != null) {
                    strongSelf.setLastLocationAddress(locationAddress);
                }
                if (updateCompletion != null) {
                    updateCompletion.execute(successful, locationAddress, error);
                }
            });
        }
        else if (updateCompletion != null) {
            // The missing-manager error is posted to the main queue, so the completion never runs
            // inside this call even though the answer is known at once.
            OperationQueue.getMainQueue().addOperation(() -> {
                updateCompletion.execute(false, null, new Error(ERROR_DOMAIN,
                        ERROR_MISSING_LOCATION_MANAGER, "Missing location manager."));
            });
        }
    }

    protected synchronized boolean isDemoModeEnabled() {
        return _demoModeEnabled;
    }
    protected synchronized void setDemoModeEnabled(boolean newValue) {
        _demoModeEnabled = newValue;
    }

    protected long getElapsedTimeReference() {
        synchronized (getElapsedTimeLock()) {
            return _elapsedTimeReference;
        }
    }
    private void setElapsedTimeReference(long newValue) {
        synchronized (getElapsedTimeLock()) {
            _elapsedTimeReference = newValue;
        }
    }

    protected Timer getElapsedTimeTimer() {
        synchronized (getElapsedTimeLock()) { return _elapsedTimeTimer; }
    }
    /**
     * Cancels the previous timer before storing the new one, so passing null, as onDestroy does,
     * stops the HUD updates. Setting the same timer again does nothing.
     */
    private void setElapsedTimeTimer(Timer newValue) {
        synchronized (getElapsedTimeLock()) {
            if (_elapsedTimeTimer == newValue) {
                return;
            }
            if (_elapsedTimeTimer != null) {
                _elapsedTimeTimer.cancel();
            }
            _elapsedTimeTimer = newValue;
        }
    }

    protected boolean isFreezeFeatureActive() {
        return getActiveFeature() == Feature.FREEZE;
    }

    protected boolean isIristickCameraAvailable() {
        return _iristickCameraAvailable;
    }
    /**
     * On a change, local capabilities are recomputed on the UI thread, since both AR support and
     * camera switching depend on this flag.
     */
    protected void setIristickCameraAvailable(boolean newValue) {
        if (_iristickCameraAvailable == newValue) {
            return;
        }
        _iristickCameraAvailable = newValue;
        runOnUiThread(this::resetLocalCapabilities);
    }

    protected LocationAddress getLastLocationAddress() {
        return _lastLocationAddress;
    }
    private void setLastLocationAddress(LocationAddress newValue) {
        _lastLocationAddress = newValue;
    }

    protected LocationManager getLocationManager() {
        return _locationManager;
    }

    private void setLocationManager(LocationManager newValue) {
        _locationManager = newValue;
    }

    protected synchronized boolean isMicrophoneActive() {
        return _microphoneActive;
    }

    /**
     * Ignores repeats; on a change it pushes the state to the HUD and to the peer connection's
     * audio.
     */
    protected synchronized void setMicrophoneActive(boolean newValue) {
        if (_microphoneActive == newValue) {
            return;
        }
        _microphoneActive = newValue;
        synchronizeMicrophoneState();
    }

    protected synchronized String getOperatorFirstName() {
        return _operatorFirstName;
    }

    protected synchronized void setOperatorFirstName(String newValue) {
        _operatorFirstName = newValue;
    }

    protected synchronized String getOperatorLastName() {
        return _operatorLastName;
    }
    protected synchronized void setOperatorLastName(String newValue) {
        _operatorLastName = newValue;
    }

    protected synchronized String getOperatorUserName() {
        return _operatorUserName;
    }
    protected synchronized void setOperatorUserName(String newValue) {
        _operatorUserName = newValue;
    }

    protected boolean isPhotoSharingFeatureActive() {
        return getActiveFeature() == Feature.PHOTO_SHARING;
    }

    protected synchronized boolean isReconnectingSignalingSocket() {
        return _reconnectingSignalingSocket;
    }
    /**
     * Ignores repeats. The reconnect alert is refreshed only while the activity is resumed, unlike
     * the WebRTC counterpart below, which always refreshes it.
     */
    protected synchronized void setReconnectingSignalingSocket(boolean newValue) {
        if (_reconnectingSignalingSocket == newValue) {
            return;
        }
        _reconnectingSignalingSocket = newValue;
        runOnUiThread(() -> {
            if (isActivityResumed()) {
                updateReconnectingSocketsToastVisibility();
            }
        });
    }
    private boolean _reconnectingSignalingSocket;

    protected synchronized boolean isReconnectingWebRTCSocket() {
        return _reconnectingWebRTCSocket;
    }
    /**
     * Ignores repeats; the HUD reconnect alert shows while either this flag or the signaling flag
     * is set.
     */
    protected synchronized void setReconnectingWebRTCSocket(boolean newValue) {
        if (_reconnectingWebRTCSocket == newValue) {
            return;
        }
        _reconnectingWebRTCSocket = newValue;
        runOnUiThread(this::updateReconnectingSocketsToastVisibility);
    }
    private boolean _reconnectingWebRTCSocket;

    protected synchronized ActyRTCClient getRTCClient() {
        return _rtcClient;
    }
    protected synchronized void setRTCClient(ActyRTCClient newValue) {
        _rtcClient = newValue;
    }

    protected synchronized PeerConnectionClient getRTCPeerConnectionClient() {
        return _rtcPeerConnectionClient;
    }
    /**
     * A newly set client is given the current microphone state right away, so a mute chosen before
     * the client existed still applies to it.
     */
    protected synchronized void setRTCPeerConnectionClient(PeerConnectionClient newValue) {
        _rtcPeerConnectionClient = newValue;
        if (newValue != null) {
            synchronizeMicrophoneState();
        }
    }

    protected synchronized PeerConnectionClient.PeerConnectionParameters
    getRTCPeerConnectionParameters() {
        return _rtcPeerConnectionParameters;
    }
    protected synchronized void setRTCPeerConnectionParameters(
            PeerConnectionClient.PeerConnectionParameters newValue
    ) {
        _rtcPeerConnectionParameters = newValue;
    }

    protected boolean isSavingPhotoSharingPreview() {
        return _savingPhotoSharingPreview;
    }
    private void setSavingPhotoSharingPreview(boolean newValue) {
        _savingPhotoSharingPreview = newValue;
    }

    protected boolean isScreenSharingFeatureActive() {
        return getActiveFeature() == Feature.SCREEN_SHARING;
    }

    public synchronized boolean shouldConnectRTCClientOnStart() {
        return _shouldConnectRTCClientOnStart;
    }
    public synchronized void setShouldConnectRTCClientOnStart(boolean newValue) {
        _shouldConnectRTCClientOnStart = newValue;
    }

    protected synchronized boolean isScreenRecordActive() {
        return _screenRecordActive;
    }
    /**
     * Starting the record starts the countdown timer and hides the HUD floating button; stopping
     * cancels the countdown and shows the button again. The countdown's finish block calls this
     * with false, and _screenRecordingTimerInProgress always follows the new state.
     */
    protected synchronized void setScreenRecordActive(boolean newValue) {
        if (_screenRecordActive == newValue) {
            return;
        }
        _screenRecordActive = newValue;
        if (newValue) {
            _screenRecordingCountDownTimer.start();
        }
        else {
            _screenRecordingCountDownTimer.cancel();
        }
        _screenRecordingTimerInProgress = newValue;
        runOnUiThread(() -> {
            AssistanceHUDFragment hud = getHUDFragment();
            if (hud != null) {
                hud.setFloatingButtonVisible(!newValue);
            }
        });
        synchronizeScreenRecordState();
    }

    protected synchronized boolean isTakingPicture() {
        return _takingPicture;
    }
    /**
     * Ignores repeats; on a change the HUD and the take-picture indicators follow the new value.
     */
    protected synchronized void setTakingPicture(boolean newValue) {
        if (_takingPicture == newValue) {
            return;
        }
        _takingPicture = newValue;
        synchronizeTakingPictureState();
    }

    protected synchronized boolean isTorchActive() {
        return _torchActive;
    }
    /**
     * Ignores repeats; on a change the HUD torch button is updated on the UI thread.
     */
    protected synchronized void setTorchActive(boolean newValue) {
        if (_torchActive == newValue) {
            return;
        }
        _torchActive = newValue;
        synchronizeTorchState();
    }

    protected Map<String, Long> getTryUsingDataChannelLastSentTimes() {
        return _tryUsingDataChannelLastSentTimes;
    }

    protected PowerManager.WakeLock getWakeLock() {
        return _wakeLock;
    }
    protected void setWakeLock(PowerManager.WakeLock wakeLock) {
        this._wakeLock = wakeLock;
    }

    /**
     * Time since connectRTCClient stamped the start. Before that the start is 0, so the result is
     * the full wall-clock time in milliseconds.
     */
    protected long getConnectionDurationInMilliseconds() {
        return System.currentTimeMillis() - getConnectionStartDateInMilliseconds();
    }
    protected synchronized long getConnectionStartDateInMilliseconds() {
        return _connectionStartDateInMilliseconds;
    }
    protected synchronized void setConnectionStartDateInMilliseconds(
            long newValue
    ) {
        _connectionStartDateInMilliseconds = newValue;
    }

    protected synchronized AssistanceProtocolHandler.BandwidthState getLocalBandwidthState() {
        return _localBandwidthState;
    }
    protected synchronized void setLocalBandwidthState(AssistanceProtocolHandler.BandwidthState newValue) {
        _localBandwidthState = newValue;
    }

    protected synchronized float getRemotePreviewFrameRatio() {
        return _remotePreviewFrameRatio;
    }
    /**
     * Float.compare treats NaN as equal to NaN, so a repeated NaN ratio, for example from a 0 by 0
     * frame, does not call onRemotePreviewFrameRatioChanged again.
     */
    protected synchronized void setRemotePreviewFrameRatio(float newValue) {
        float oldValue = _remotePreviewFrameRatio;
        if (Float.compare(oldValue, newValue) == 0) {
            return;
        }
        _remotePreviewFrameRatio = newValue;
        onRemotePreviewFrameRatioChanged(newValue, oldValue);
    }

    protected synchronized AssistanceProtocolHandler.BandwidthState getRemoteBandwidthState() {
        return _remoteBandwidthState;
    }
    protected synchronized void setRemoteBandwidthState(AssistanceProtocolHandler.BandwidthState newValue) {
        _remoteBandwidthState = newValue;
    }

    protected ViewGroup getBarcodeScannerFragmentContainer() {
        return Utilities.unwrapObject(_barcodeScannerFragmentContainer);
    }
    /**
     * View setters keep only weak references, so the layout owns these views. Visibility is
     * applied now only if the content view exists; otherwise onContentViewSet applies it later.
     */
    protected void setBarcodeScannerFragmentContainer(ViewGroup container) {
        _barcodeScannerFragmentContainer = Utilities.weakWrapObject(container);
        if (isContentViewSet()) {
            updateBarcodeScannerFragmentContainerVisibility();
        }
    }

    public boolean isBarcodeScannerFragmentContainerHidden() {
        return _barcodeScannerFragmentContainerHidden;
    }
    public void setBarcodeScannerFragmentContainerHidden(boolean hidden) {
        if (_barcodeScannerFragmentContainerHidden == hidden) {
            return;
        }
        _barcodeScannerFragmentContainerHidden = hidden;
        if (isContentViewSet()) {
            updateBarcodeScannerFragmentContainerVisibility();
        }
    }

    protected BoardView getBoardView() {
        return Utilities.unwrapObject(_boardView);
    }
    /**
     * Registers this activity as the board delegate and pushes the HUD's current drawing tool to
     * the new board.
     */
    protected void setBoardView(BoardView boardView) {
        _boardView = Utilities.weakWrapObject(boardView);
        if (boardView != null) {
            boardView.setDelegate(this);
            synchronizeActiveDrawingTool();
        }
    }

    protected boolean isBoardViewHidden() {
        return _boardViewHidden;
    }
    protected void setBoardViewHidden(boolean hidden) {
        if (_boardViewHidden == hidden) {
            return;
        }
        _boardViewHidden = hidden;
        if (isContentViewSet()) {
            updateBoardViewVisibility();
        }
    }

    protected View getDockedPreview() {
        return Utilities.unwrapObject(_dockedPreview);
    }
    /**
     * Returns early for the same view; a new view is moved into the docked wrapper by
     * installDockedPreview.
     */
    protected void setDockedPreview(View view) {
        if (getDockedPreview() == view) {
            return;
        }
        _dockedPreview = Utilities.weakWrapObject(view);
        installDockedPreview();
    }

    protected ViewGroup getDockedPreviewContainer() {
        return Utilities.unwrapObject(_dockedPreviewContainer);
    }
    protected void setDockedPreviewContainer(ViewGroup previewContainer) {
        _dockedPreviewContainer = Utilities.weakWrapObject(previewContainer);
    }

    protected boolean isDockedPreviewHidden() {
        return _dockedPreviewHidden;
    }
    protected void setDockedPreviewHidden(boolean hidden) {
        if (_dockedPreviewHidden == hidden) {
            return;
        }
        _dockedPreviewHidden = hidden;
        if (isContentViewSet()) {
            updateDockedPreviewVisibility();
        }
    }

    protected PercentFrameLayout getDockedPreviewWrapper() {
        return Utilities.unwrapObject(_dockedPreviewWrapper);
    }
    /**
     * Moves the layout observer from the old wrapper to the new one, so onLayout recomputes the
     * board paddings whenever the wrapper lays out.
     */
    protected void setDockedPreviewWrapper(PercentFrameLayout dockedPreviewWrapper) {
        PercentFrameLayout previous = getDockedPreviewWrapper();
        if (previous == dockedPreviewWrapper) {
            return;
        }
        if (previous != null) {
            previous.removeObserver(this);
        }
        _dockedPreviewWrapper = Utilities.weakWrapObject(dockedPreviewWrapper);
        if (dockedPreviewWrapper != null) {
            dockedPreviewWrapper.addObserver(this);
        }
    }

    protected EglBase getEGLBase() {
        return _eglBase;
    }
    protected void setEGLBase(EglBase newValue) {
        _eglBase = newValue;
    }

    /**
     * Null when no EGL base exists yet, that is before prepareEGLBase or after destroyEGLBase.
     */
    protected EglBase.Context getEGLBaseContext() {
        EglBase context = getEGLBase();
        return context == null ? null : context.getEglBaseContext();
    }

    protected View getFloatingPreview() {
        return Utilities.unwrapObject(_floatingPreview);
    }
    /**
     * Returns early for the same view; a new view is stretched and handed to the HUD by
     * installFloatingPreview.
     */
    protected void setFloatingPreview(View newValue) {
        if (getFloatingPreview() == newValue) {
            return;
        }
        _floatingPreview = Utilities.weakWrapObject(newValue);
        installFloatingPreview();
    }

    protected AssistanceHUDFragment getHUDFragment() {
        return Utilities.unwrapObject(_hudFragment);
    }

    /**
     * Pushes every piece of state the HUD shows to a newly attached fragment: drawing tool,
     * bandwidth, capabilities, microphone, screen record, torch, floating preview and reconnect
     * alert. The HUD can be attached after those values changed, so without this it would show
     * stale defaults.
     */
    protected void setHUDFragment(AssistanceHUDFragment hudFragment) {
        _hudFragment = Utilities.weakWrapObject(hudFragment);
        if (hudFragment == null) {
            return;
        }
        synchronizeActiveDrawingTool();
        synchronizeBandwidthState();
        synchronizeCapabilities();
        synchronizeMicrophoneState();
        synchronizeScreenRecordState();
        synchronizeTorchState();
        installFloatingPreview();
        updateReconnectingSocketsToastVisibility();
    }

    protected FrameLayout getHUDFragmentContainer() {
        return Utilities.unwrapObject(_hudFragmentContainer);
    }
    protected void setHUDFragmentContainer(FrameLayout container) {
        _hudFragmentContainer = Utilities.weakWrapObject(container);
    }

    /**
     * The local camera preview is the surface view held by InputManager, not a field of this
     * activity.
     */
    protected SurfaceView getLocalPreview() {
        return InputManager.getSurfaceView();
    }

    public ImageView getPhotoSharingPreview() {
        return _photoSharingPreview;
    }
    public void setPhotoSharingPreview(ImageView newValue) {
        _photoSharingPreview = newValue;
    }

    protected SurfaceViewRenderer getRemotePreview() {
        return _remotePreview;
    }
    /**
     * Aspect-fill scaling makes the remote video fill the view and crop its overflow instead of
     * showing bars.
     */
    protected void setRemotePreview(SurfaceViewRenderer remotePreview) {
        _remotePreview = remotePreview;
        if (remotePreview != null) {
            remotePreview.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
    }

    private OptionalView<ImageView> getScreenshotDockedPreview() {
        return _screenshotDockedPreview;
    }
    private OptionalView<ImageView> getScreenshotFloatingPreview() {
        return _screenshotFloatingPreview;
    }

    public boolean shouldSeeThroughDockedPreview() {
        return _shouldSeeThroughDockedPreview;
    }
    /**
     * Ignores repeats; on see-through smartglasses the docked preview visibility is recomputed
     * when the content view exists.
     */
    public void setShouldSeeThroughDockedPreview(boolean seeThrough) {
        if (_shouldSeeThroughDockedPreview == seeThrough) {
            return;
        }
        _shouldSeeThroughDockedPreview = seeThrough;
        if (isContentViewSet()) {
            updateDockedPreviewVisibility();
        }
    }

    public View getTakePictureIndicatorsView() {
        return _takePictureIndicatorsView;
    }
    public void setTakePictureIndicatorsView(View newValue) {
        if (Utilities.areObjectsEqual(_takePictureIndicatorsView, newValue)) {
            return;
        }
        _takePictureIndicatorsView = newValue;
        if (isContentViewSet()) {
            updateTakePictureIndicatorsViewVisibility();
        }
    }

    public boolean isTakePictureIndicatorsViewHidden() {
        return _takePictureIndicatorsViewHidden;
    }
    /**
     * The video capturing indicator also depends on this flag, so both indicator views are
     * refreshed.
     */
    public void setTakePictureIndicatorsViewHidden(boolean newValue) {
        if (_takePictureIndicatorsViewHidden == newValue) {
            return;
        }
        _takePictureIndicatorsViewHidden = newValue;
        if (isContentViewSet()) {
            updateTakePictureIndicatorsViewVisibility();
            updateVideoCapturingIndicatorsViewVisibility();
        }
    }

    public View getVideoCapturingIndicatorsView() {
        return _videoCapturingIndicatorsView;
    }
    public void setVideoCapturingIndicatorsView(View newValue) {
        if (Utilities.areObjectsEqual(_videoCapturingIndicatorsView, newValue)) {
            return;
        }
        _videoCapturingIndicatorsView = newValue;
        if (isContentViewSet()) {
            updateVideoCapturingIndicatorsViewVisibility();
        }
    }

    public boolean isVideoCapturingIndicatorsViewHidden() {
        return _videoCapturingIndicatorsViewHidden;
    }
    public void setVideoCapturingIndicatorsViewHidden(boolean newValue) {
        if (_videoCapturingIndicatorsViewHidden == newValue) {
            return;
        }
        _videoCapturingIndicatorsViewHidden = newValue;
        if (isContentViewSet()) {
            updateVideoCapturingIndicatorsViewVisibility();
        }
    }

    /**
     * The chat picture fragment is created on first request and reused afterwards.
     */
    @Override
    public ChatPictureDialogFragment getChatPictureFragment() {
        if (_chatPictureFragment == null) {
            _chatPictureFragment = new ChatPictureDialogFragment();
        }
        return _chatPictureFragment;
    }

    protected View getView() {
        return Utilities.unwrapObject(_view);
    }

    protected void setView(View view) {
        _view = Utilities.weakWrapObject(view);
    }

    protected ZoomableLayout getZoomableViewContainer() {
        return Utilities.unwrapObject(_zoomableViewContainer);
    }
    protected void setZoomableViewContainer(ZoomableLayout container) {
        _zoomableViewContainer = Utilities.weakWrapObject(container);
    }

    protected boolean isZoomableViewHidden() {
        return _zoomableViewHidden;
    }
    protected void setZoomableViewHidden(boolean hidden) {
        if (_zoomableViewHidden == hidden) {
            return;
        }
        _zoomableViewHidden = hidden;
        if (isContentViewSet()) {
            updateZoomableViewVisibility();
        }
    }

    /**
     * The freeze flags use the protocol handler as their lock, so reading or writing them waits
     * for any other code synchronized on that handler.
     */
    protected boolean getExpectedFreezeResult() {
        synchronized (getProtocolHandler()) {
            return _expectedFreezeResult;
        }
    }
    protected void setExpectedFreezeResult(boolean newValue) {
        synchronized (getProtocolHandler()) {
            _expectedFreezeResult = newValue;
        }
    }

    protected AssistanceProtocolHandler getProtocolHandler() {
        return _protocolHandler;
    }

    protected boolean isWaitingFreezeResult() {
        synchronized (getProtocolHandler()) {
            return _waitingFreezeResult;
        }
    }
    protected void setWaitingFreezeResult(boolean newValue) {
        synchronized (getProtocolHandler()) {
            _waitingFreezeResult = newValue;
        }
    }

    /**
     * Builds the objects every session needs before any lifecycle call: the screen-recording
     * countdown, the protocol handler and bandwidth indicator with this activity as delegate,
     * serial queues and placeholder views. Timer callbacks capture only a weak reference, so the
     * timers do not keep a finished activity alive.
     */
    public AssistanceActivity() {
        String tag = getClass().getSimpleName();

        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);

        // The first block runs when the countdown finishes: it turns screen recording off and
        // shows an alert. The second block runs on each tick and copies the elapsed milliseconds
        // into the HUD duration label.
        CountDownTimer screenRecordingCountDownTimer
                = Timers.newCountDownTimer(3000L, (timer) -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf == null) { return; }
            strongSelf.setScreenRecordActive(false);

            DialogManager.presentAlert(strongSelf.getString(R.string.screen_record_stopped),
                    null,
                    null,
                    new Dialogs.Button(strongSelf.getString(R.string.general_ok)),
                    null
            );
        }, 1000L, (countDownTimer, elapsedMilliseconds) -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf == null) { return; }
            AssistanceHUDFragment hudFragment = strongSelf.getHUDFragment();
            if (hudFragment == null) { return; }
            hudFragment.setDuration(elapsedMilliseconds);
            hudFragment.updateDurationLabel();
        });

        AssistanceProtocolHandler protocolHandler = new AssistanceProtocolHandler();
        protocolHandler.setDelegate(this);

        BandwidthIndicator bandwidthIndicator = new BandwidthIndicator();
        bandwidthIndicator.setDelegate(this);

        _activeFeature = Feature.NONE;
        _barcodeScannerFragmentContainerHidden = true;
        _bandwidthIndicator = bandwidthIndicator;
        _capabilities = new AssistanceCapabilities();
        _capturePictureQueue = OperationQueue.newSerialQueue(tag + ".pictureCapturing");
        _elapsedTimeLock = new Object();
        // Both bandwidth states start as good and the microphone as active, so the HUD shows those
        // values until told otherwise.
        _localBandwidthState = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD;
        _meetingHandler = new MeetingHandler(this);
        _microphoneActive = true;
        _protocolHandler = protocolHandler;
        _remoteBandwidthState = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD;
        _screenRecordingCountDownTimer = screenRecordingCountDownTimer;
        _screenshotDockedPreview = OptionalView.newInstance((context) -> {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.screenshots_docked);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        });
        _screenshotFloatingPreview = OptionalView.newInstance((context) -> {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.screenshots_floating);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return imageView;
        });
        _serialQueue = OperationQueue.newSerialQueue(tag + ".serial");
        // Initial flags: connect on the first onStart, indicators, zoomable container and barcode
        // scanner container all start hidden.
        _shouldConnectRTCClientOnStart = true;
        _takePictureIndicatorsViewHidden = true;
        _tryUsingDataChannelLastSentTimes = new HashMap<>();
        _videoCapturingIndicatorsViewHidden = true;
        _zoomableViewHidden = true;
    }

    /**
     * Logs, returns RESULT_CANCELED to the caller and finishes.
     */
    protected void cancelActivity() {
        Logger.logWarning(getLogTag(), "Cancelling the activity.");
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void clearBoardView() {
        clearBoardView(null, false);
    }
    /**
     * A null ID flushes every shape; otherwise only the matching shape is removed. Does nothing
     * when the board view is gone.
     */
    protected void clearBoardView(String shapeID, boolean byRemote) {
        BoardView boardView = getBoardView();
        if (boardView == null) {
            return;
        }
        if (shapeID == null) {
            boardView.flushShapes();
        }
        else {
            boardView.removeShapeById(shapeID);
        }
    }

    /**
     * Prepares the EGL base before anything renders and stamps the connection start used by
     * getConnectionDurationInMilliseconds.
     */
    protected void connectRTCClient() {
        prepareEGLBase();
        setConnectionStartDateInMilliseconds(System.currentTimeMillis());
    }

    /**
     * Releases the EGL base and clears the field, so a later prepareEGLBase creates a fresh one.
     */
    protected void destroyEGLBase() {
        EglBase context = getEGLBase();
        if (context == null) {
            return;
        }
        Logger.logDebug(getLogTag(), "Destroying the EGL base.");
        context.release();
        setEGLBase(null);
    }

    /**
     * The field is cleared before release so a second call finds null and returns without
     * releasing twice.
     */
    protected void disableWakeLock() {
        PowerManager.WakeLock wakeLock = getWakeLock();
        if (wakeLock == null) {
            return;
        }
        setWakeLock(null);
        wakeLock.release();
    }

    /**
     * Acquires a screen-bright wake lock with no timeout. It stays held until disableWakeLock,
     * which onActivityResult and onDestroy call.
     */
    protected void enableWakeLock() {
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        if (powerManager == null) {
            return;
        }

        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                getLogTag()
        );
        if (wakeLock == null) {
            return;
        }

        wakeLock.acquire();
        setWakeLock(wakeLock);
    }

    protected void hideShapes() {
        BoardView boardView = getBoardView();
        if (boardView != null) {
            boardView.hideShapes();
        }
    }

    /**
     * All listed features, NONE included, are supported; any other constant is not. toggleFeature
     * checks this before activating a feature.
     */
    protected boolean isFeatureSupported(Feature feature) {
        switch (feature) {
            case NONE:
            case AUGMENTED_REALITY:
            case BARCODE_SCANNING:
            case FREEZE:
            case PHOTO_SHARING:
            case SCREEN_SHARING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Called by toggleFeature after the active feature has already changed, so every
     * is...FeatureActive check here sees the new state. All view work is posted to the UI thread,
     * and at the end the HUD reloads its feature display.
     */
    protected void onFeatureToggled(Feature feature, boolean active) {
        // On see-through smartglasses the docked preview visibility depends on whether any feature
        // is active, so it is recomputed on every toggle.
        if (AppGlobals.SMARTGLASSES_SEETHROUGH_MODE_ACTIVE) {
            runOnUiThread(this::updateDockedPreviewVisibility);
        }
        switch (feature) {
            case AUGMENTED_REALITY: {
                runOnUiThread(() -> {
                    // Orientation stays locked while AR runs. Drawings are cleared, and on
                    // activation existing shapes are hidden until onARTracking shows them again
                    // with a valid view matrix.
                    setInterfaceOrientationLocked(active);
                    toggleAR(active);
                    clearBoardView();
                    if (active) {
                        hideShapes();
                    } else {
                        showShapes();
                    }
                    updateBoardViewPaddings();
                });
            } break;
            case BARCODE_SCANNING: {
                runOnUiThread(() -> {
                    if (active) {
                        startQRCodeScanner();
                    }
                    else {
                        stopQRCodeScanner();
                    }
                    setBarcodeScannerFragmentContainerHidden(!active);
                });
            } break;
            case FREEZE: {
                runOnUiThread(() -> {
                    // Freeze also locks orientation and refits the docked preview to the video, so
                    // the board paddings must be recomputed after the preview moves.
                    setInterfaceOrientationLocked(active);
                    clearBoardView();
                    showShapes();
                    updatePreviewsLocation();
                    updateDockedPreviewScalingType();
                    updateBoardViewPaddings();
                });
            } break;
            case PHOTO_SHARING: {
                // Shared by both directions: with active true it hides the docked preview and
                // shows the zoomable photo container, with false it does the reverse. On
                // deactivation it runs only after the preview has been saved or dismissed.
                Blocks.Block preparePanelBlock = () -> {
                    clearBoardView();
                    resetZoomableViewOffsetAndScaleFactor();
                    setDockedPreviewHidden(active);
                    setZoomableViewHidden(!active);
                    updateBoardViewPaddings();
                    updateBoardViewVisibility();
                };
                runOnUiThread(() -> {
                    if (active) {
                        preparePanelBlock.execute();
                    }
                    else {
                        if (shouldSavePhotoSharingImageBeforeDismissingPreview()) {
                            saveAndDismissPhotoSharingPreview(preparePanelBlock);
                        }
                        else {
                            dismissPhotoSharingPreview(preparePanelBlock);
                        }
                    }
                });
            } break;
            case SCREEN_SHARING: {
                runOnUiThread(() -> {
                    // Screen sharing swaps no views of its own; it only refits the preview
                    // location and scaling to the new feature state.
                    updatePreviewsLocation();
                    updateDockedPreviewScalingType();
                });
            } break;
            default:
                break;
        }
        AssistanceHUDFragment hud = getHUDFragment();
        if (hud != null) {
            runOnUiThread(hud::reloadActiveFeature);
        }
    }

    /**
     * The local set follows this device and configuration; the remote set holds defaults until the
     * peer sends its own.
     */
    protected void prepareCapabilities() {
        Logger.logDebug(getLogTag(), "Setting initial capabilities.");

        resetLocalCapabilities();
        resetRemoteCapabilities();
    }

    /**
     * Creates the EGL base at most once and initializes the remote renderer with its context.
     * Returns before the renderer init when the base gives no context.
     */
    protected void prepareEGLBase() {
        if (getEGLBase() != null) {
            return;
        }
        Logger.logDebug(getLogTag(), "Preparing the EGL base.");
        EglBase eglBase = EglBase.create();
        setEGLBase(eglBase);
        EglBase.Context context = eglBase.getEglBaseContext();
        if (context == null) {
            return;
        }
        SurfaceViewRenderer remotePreview = getRemotePreview();
        if (remotePreview != null) {
            WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
            // The first frame re-evaluates which preview goes where. Each resolution change
            // records width over height as the remote frame ratio; for example 1280x720 gives
            // about 1.778.
            remotePreview.init(context, new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    AssistanceActivity<CM> strongSelf = weakSelf.get();
                    if (strongSelf != null) {
                        strongSelf.runOnUiThread(strongSelf::updatePreviewsLocation);
                    }
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth,
                                                     int videoHeight, int rotation) {
                    AssistanceActivity<CM> strongSelf = weakSelf.get();
                    if (strongSelf != null) {
                        strongSelf.setRemotePreviewFrameRatio((float)videoWidth / videoHeight);
                    }
                }
            });
        }
    }

    /**
     * A NullPointerException from the constructor leaves the manager null; requestLocationUpdate
     * then reports ERROR_MISSING_LOCATION_MANAGER instead of asking for a location.
     */
    protected void prepareLocationManager()
    {
        LocationManager locManager;
        try {
           locManager = new LocationManager(this);
        }
        catch (NullPointerException e) {
            Logger.logError(getLogTag(), "Failed to create location manager.", e);
            return;
        }
        setLocationManager(locManager);
    }

    /**
     * Creates the remote renderer sized to fill its parent; it is initialized with the EGL context
     * later, in prepareEGLBase.
     */
    protected void preparePreviews() {
        SurfaceViewRenderer remotePreview = new SurfaceViewRenderer(this);
        remotePreview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setRemotePreview(remotePreview);
    }

    /**
     * Window.requestFeature only works before content is added, so onCreate calls this before
     * setContentView. The flags keep the screen on and show the call over the lock screen, and the
     * system UI flags hide the status and navigation bars in sticky immersive mode.
     */
    protected void prepareWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Clears both pan and zoom so the shared photo starts fitted and unscaled.
     */
    protected void resetZoomableViewOffsetAndScaleFactor() {
        ZoomableLayout zoomableLayout = getZoomableViewContainer();
        if (zoomableLayout != null) {
            zoomableLayout.resetOffsets();
            zoomableLayout.resetScale();
        }
    }

    /**
     * Returns false when the intent, its extras or the required operator name is missing; onCreate
     * then cancels the activity.
     */
    protected boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if ((extras == null) || (!readIntentExtras(extras))) {
            return false;
        }
        return true;
    }

    /**
     * Stores the session identity, then builds the peer connection parameters from the extras and
     * publishes a new PeerConnectionClient as the shared instance. Defaults: audio bitrate 16,
     * video 15 fps, video width, height and bitrate 0, hardware codec and video call on, every
     * other switch off.
     */
    protected boolean readIntentExtras(Bundle extras) {
        String operator = extras.getString(EXTRA_OPERATOR);
        if (Strings.isNullOrEmptyString(operator)) {
            Logger.logError(getLogTag(), "Incorrect operator in intent!");
            return false;
        }
        AssistanceConfiguration configuration = extras.getParcelable(EXTRA_CONFIGURATION);

        setCompanyCode(extras.getString(EXTRA_COMPANYCODE, null));
        setCompanyName(extras.getString(EXTRA_COMPANYNAME, null));
        setConfiguration(configuration);
        setDemoModeEnabled(extras.getBoolean(EXTRA_DEMO, false));
        setOperatorFirstName(extras.getString(EXTRA_FIRSTNAME, null));
        setOperatorLastName(extras.getString(EXTRA_LASTNAME, null));
        setOperatorUserName(operator);
        boolean aecDumpEnabled = extras.getBoolean(EXTRA_AECDUMP_ENABLED,false);
        int audioBitrate = extras.getInt(EXTRA_AUDIO_BITRATE, 16);
        String audioCodec = extras.getString(EXTRA_AUDIO_CODEC);
        boolean disableBuiltInAEC = extras.getBoolean(EXTRA_DISABLE_BUILT_IN_AEC, false);
        boolean disableBuiltInAGC = extras.getBoolean(EXTRA_DISABLE_BUILT_IN_AGC, false);
        boolean disableBuiltInNS = extras.getBoolean(EXTRA_DISABLE_BUILT_IN_NS, false);
        boolean flexCodecEnabled = extras.getBoolean(EXTRA_FLEXFEC_ENABLED, false);
        boolean googCPUOveruseDetectionEnabled = extras.getBoolean(
                EXTRA_GOOG_CPU_OVERUSE_DETECTION_ENABLED, false
        );
        boolean hwCodecEnabled = extras.getBoolean(EXTRA_HWCODEC_ENABLED, true);
        boolean levelControlEnabled = extras.getBoolean(EXTRA_ENABLE_LEVEL_CONTROL, false);
        boolean loopback = extras.getBoolean(EXTRA_LOOPBACK, false);
        boolean noAudioProcessingEnabled = extras.getBoolean(
                EXTRA_NO_AUDIO_PROCESSING_ENABLED, false
        );
        boolean openSLESEnabled = extras.getBoolean(EXTRA_OPENSLES_ENABLED, false);
        boolean tracing = extras.getBoolean(EXTRA_TRACING, false);
        boolean videoCall = extras.getBoolean(EXTRA_VIDEO_CALL, true);
        int videoBitrate = extras.getInt(EXTRA_VIDEO_BITRATE, 0);
        String videoCodec = extras.getString(EXTRA_VIDEO_CODEC);
        int videoHeight = extras.getInt(EXTRA_VIDEO_HEIGHT, 0);
        int videoFPS = extras.getInt(EXTRA_VIDEO_FPS, 15);
        int videoWidth = extras.getInt(EXTRA_VIDEO_WIDTH, 0);

        RtcSettings.DataChannelParameters dataChannelParameters = null;
        // Only operator mode passes data channel parameters; the client side passes null.
        if (isOperatorModeEnabled()) {
            dataChannelParameters = new RtcSettings.DataChannelParameters(
                    true, -1, -1, "", false, 1
            );
        }

        PeerConnectionClient.PeerConnectionParameters peerConnectionParameters
                = new PeerConnectionClient.PeerConnectionParameters(
                videoCall,
                loopback, tracing, videoWidth, videoHeight, videoFPS, videoBitrate,
                videoCodec, hwCodecEnabled, flexCodecEnabled, audioBitrate, audioCodec,
                noAudioProcessingEnabled, aecDumpEnabled, true,
                openSLESEnabled, disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS,
                levelControlEnabled, googCPUOveruseDetectionEnabled, dataChannelParameters
        );

        // A missing configuration makes the restart-handshake command count as unsupported.
        boolean isRestartHandshakeCommandSupported = (configuration != null) ?
                configuration.isRestartHandshakeCommandSupported : false;

        PeerConnectionClient peerConnectionClient = new PeerConnectionClient(
                AppRoot.getSharedContext(), _eglBase, peerConnectionParameters,
                AssistanceActivity.this, isRestartHandshakeCommandSupported
        );
        PeerConnectionClient.setInstance(peerConnectionClient);

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        _factoryOptions = options;
        // In loopback mode a network ignore mask of 0 lets WebRTC use every network adapter type.
        if (loopback) {
            options.networkIgnoreMask = 0;
        }

        final WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        // Every recognition outcome first closes the translating dialog. Non-empty text opens the
        // recognized-text dialog as sender; an error also clears the speaking state at the peer
        // and shows a toast on the UI thread.
        peerConnectionClient.setGoogleVoiceRecognizer(new GoogleVoiceRecognizer.onResult() {
            @Override
            public void onResult(String text) {
                AssistanceActivity<CM> strongSelf = weakSelf.get();
                if (strongSelf == null) {
                    return;
                }
                strongSelf.closeTranslatingDialog();
                if (!TextUtils.isEmpty(text)) {
                    // Show recognized text
                    strongSelf.showRecognizedDialog("", text, null, true);
                }
            }

            @Override
            public void onError(Throwable exception) {
                AssistanceActivity<CM> strongSelf  = weakSelf.get();
                if (strongSelf == null) {
                    return;
                }
                strongSelf.closeTranslatingDialog();
                strongSelf.sendSpeaking(false);
                strongSelf.runOnUiThread(() -> {
                    Toast.makeText(
                            strongSelf,
                            R.string.stt_conversion_error,
                            Toast.LENGTH_LONG
                    ).show();
                });
            }
        });

        // The factory is created with the options built above, then the client is stored through
        // the setter, which also pushes the current microphone state to it.
        peerConnectionClient.createPeerConnectionFactory(_factoryOptions);
        setRTCPeerConnectionParameters(peerConnectionParameters);
        setRTCPeerConnectionClient(peerConnectionClient);
        return true;
    }

    /**
     * Replaces any dialog already shown under the same tag: the old fragment is removed in its own
     * transaction, placed on the back stack, and then the new one is shown.
     */
    public void showRecognizedDialog(String titleMessage, String content,
                                     OldChatMessageTranslation chatMessageTranslation, boolean isSender) {
        AssistanceRecognizedDialogFragment recognizedDialog = AssistanceRecognizedDialogFragment
                .newInstance(this, titleMessage, content, chatMessageTranslation, isSender);

        Fragment existedDialog = getSupportFragmentManager().findFragmentByTag(recognizedTag);

        if (existedDialog != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(existedDialog);
            ft.addToBackStack(null);
            ft.commit();
        }
        recognizedDialog.show(getSupportFragmentManager(), recognizedTag);

        Logger.logDebug("TTS", "Show dialog with message:" + content);
    }

    /**
     * Dismissal allows state loss, so it can run after the activity state is saved without
     * throwing.
     */
    public void closeTranslatingDialog() {
        Logger.logDebug("TTS", "Close translation dialog");
        Fragment dialog = getSupportFragmentManager()
                .findFragmentByTag(AssistanceActivity.translatingTag);
        if (dialog != null) {
            ((AssistanceTextDialogFragment) dialog).dismissAllowingStateLoss();

        }
    }

    /**
     * showNow adds the dialog synchronously, so a closeTranslatingDialog that follows at once can
     * already find it by tag.
     */
    public void showTranslatingDialog(String message) {
        Logger.logDebug("TTS", "Show translation dialog");
        AssistanceTextDialogFragment translatingDialog = new AssistanceTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        translatingDialog.setArguments(bundle);

        Fragment existDialog = getSupportFragmentManager()
                .findFragmentByTag(AssistanceActivity.translatingTag);

        if (existDialog != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(existDialog);
            ft.addToBackStack(null);
            ft.commit();
        }
        translatingDialog.showNow(getSupportFragmentManager(), translatingTag);

    }

    /**
     * Starts the HUD session clock. The new timer replaces and cancels the previous one, the
     * reference becomes now, and the task fires at once and then every 1000 ms. Each tick posts to
     * the UI thread and sets the HUD duration to now minus the reference, for example 65000 ms a
     * minute and five seconds after the reset, unless the screen-recording countdown is driving
     * the duration.
     */
    protected void resetElapsedTimeTimer() {
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AssistanceActivity<CM> strongSelf = weakSelf.get();
                if (strongSelf == null) {
                    return;
                }
                strongSelf.runOnUiThread(() -> {
                    AssistanceHUDFragment hudFragment = strongSelf.getHUDFragment();
                    if ((hudFragment != null) && (!strongSelf._screenRecordingTimerInProgress)) {
                        hudFragment.setDuration(System.currentTimeMillis() -
                                strongSelf.getElapsedTimeReference());
                    }
                });
            }
        };
        Timer elapsedTimeTimer = new Timer();
        setElapsedTimeTimer(elapsedTimeTimer);
        setElapsedTimeReference(System.currentTimeMillis());
        elapsedTimeTimer.scheduleAtFixedRate(task, 0, 1000L);
    }

    protected void resetLocalCapabilities() {
        AssistanceConfiguration configuration = getConfiguration();

        boolean isIristickActive = isIristickCameraAvailable();

        // AR needs isIristickCameraAvailable to be false, either no smartglasses mode or
        // smartglasses AR readiness, and AR tracking support from InputManager.
        boolean augmentedRealitySupported = !isIristickActive &&
                (!AppGlobals.SMARTGLASSES_MODE_ACTIVE ||
                        AppGlobals.SMARTGLASSES_AR_READY) &&
                InputManager.isARTrackingSupported();

        boolean barcodeScanningSupported = true;

        boolean blinkDrawingSupported = true;

        boolean livePointerSupported = true;

        boolean drawingSupported = true;

        boolean meetingSupported = true;

        // Pause is allowed when no configuration exists or when the configuration allows it.
        boolean pauseSupported =
                (configuration == null) ||
                configuration.isPauseSupported;

        boolean photoSharingSupported = true;

        boolean privacyDenied = !isPrivacyAccepted();

        boolean positionReportingSupported = true;

        // Camera switching is offered when isIristickCameraAvailable is false and more than one
        // camera exists, or in operator mode regardless of cameras.
        boolean switchCameraSupported = (!isIristickActive && InputManager.getCameraCount() > 1) ||
                isOperatorModeEnabled();

        boolean toggleCameraTorchSupported = true;

        boolean zoomCameraSupported = true;

        HashMap<AssistanceCapabilities.Capability, Boolean> capabilities =
                new HashMap<AssistanceCapabilities.Capability, Boolean>() {{
            put(AssistanceCapabilities.Capability.AUGMENTED_REALITY_SUPPORTED, augmentedRealitySupported);
            put(AssistanceCapabilities.Capability.BARCODE_SCANNING_SUPPORTED, barcodeScanningSupported);
            put(AssistanceCapabilities.Capability.DRAW_BLINK_COMMAND_SUPPORTED, blinkDrawingSupported);
            put(AssistanceCapabilities.Capability.DRAW_LIVE_POINTER_COMMAND_SUPPORTED, livePointerSupported);
            put(AssistanceCapabilities.Capability.DRAW_SHAPE_COMMAND_SUPPORTED, drawingSupported);
            put(AssistanceCapabilities.Capability.MEETING_SUPPORTED, meetingSupported);
            put(AssistanceCapabilities.Capability.PAUSE_SUPPORTED, pauseSupported);
            put(AssistanceCapabilities.Capability.PHOTO_SHARING_SUPPORTED, photoSharingSupported);
            put(AssistanceCapabilities.Capability.PRIVACY_DENIED, privacyDenied);
            put(AssistanceCapabilities.Capability.SEND_POSITION_COMMAND_SUPPORTED, positionReportingSupported);
            put(AssistanceCapabilities.Capability.SWITCH_CAMERA_COMMAND_SUPPORTED, switchCameraSupported);
            put(AssistanceCapabilities.Capability.TOGGLE_CAMERA_TORCH_COMMAND_SUPPORTED, toggleCameraTorchSupported);
            put(AssistanceCapabilities.Capability.ZOOM_CAMERA_COMMAND_SUPPORTED, zoomCameraSupported);
        }};
        // Setting the map notifies observers, which leads to onLocalCapabilitiesChanged and so to
        // a send to the peer.
        getCapabilities().setLocalCapabilities(capabilities);
    }

    /**
     * Assumed peer capabilities until the peer's own arrive through onCapabilities: drawing, AR
     * and photo sharing off and privacy denied, so the HUD hides those controls and the screen
     * record button at the start.
     */
    protected void resetRemoteCapabilities() {
        boolean augmentedRealitySupported = false;
        boolean barcodeScanningSupported = true;
        boolean blinkDrawingSupported = false;
        boolean livePointerSupported = false;
        boolean drawingSupported = false;
        boolean meetingSupported = true;
        boolean pauseSupported = true;
        boolean photoSharingSupported = false;
        boolean privacyDenied = true;
        boolean positionReportingSupported = true;
        boolean switchCameraSupported = true;
        boolean toggleCameraTorchSupported = true;
        boolean zoomCameraSupported = true;

        HashMap<AssistanceCapabilities.Capability, Boolean> capabilities =
                new HashMap<AssistanceCapabilities.Capability, Boolean>()
        {{
            put(AssistanceCapabilities.Capability.AUGMENTED_REALITY_SUPPORTED, augmentedRealitySupported);
            put(AssistanceCapabilities.Capability.BARCODE_SCANNING_SUPPORTED, barcodeScanningSupported);
            put(AssistanceCapabilities.Capability.DRAW_BLINK_COMMAND_SUPPORTED, blinkDrawingSupported);
            put(AssistanceCapabilities.Capability.DRAW_LIVE_POINTER_COMMAND_SUPPORTED, livePointerSupported);
            put(AssistanceCapabilities.Capability.DRAW_SHAPE_COMMAND_SUPPORTED, drawingSupported);
            put(AssistanceCapabilities.Capability.MEETING_SUPPORTED, meetingSupported);
            put(AssistanceCapabilities.Capability.PAUSE_SUPPORTED, pauseSupported);
            put(AssistanceCapabilities.Capability.PHOTO_SHARING_SUPPORTED, photoSharingSupported);
            put(AssistanceCapabilities.Capability.PRIVACY_DENIED, privacyDenied);
            put(AssistanceCapabilities.Capability.SEND_POSITION_COMMAND_SUPPORTED, positionReportingSupported);
            put(AssistanceCapabilities.Capability.SWITCH_CAMERA_COMMAND_SUPPORTED, switchCameraSupported);
            put(AssistanceCapabilities.Capability.TOGGLE_CAMERA_TORCH_COMMAND_SUPPORTED, toggleCameraTorchSupported);
            put(AssistanceCapabilities.Capability.ZOOM_CAMERA_COMMAND_SUPPORTED, zoomCameraSupported);
        }};
        getCapabilities().setRemoteCapabilities(capabilities);
    }

    /**
     * After a 7000 ms countdown the docked preview may be seen through. The hook holds the timer
     * until the finish block sets it to null.
     */
    protected void resetSeethroughTimer() {
        Hook<CountDownTimer> hook = new Hook<>();
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        CountDownTimer sizeTimer = Timers.newCountDownTimer(7000, (timer) -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf != null) {
                strongSelf.setShouldSeeThroughDockedPreview(true);
            }
            hook.set(null);
        });
        hook.set(sizeTimer);
        sizeTimer.start();
    }

    /**
     * Tells the peer whether this side is speaking; voice recognition and the recognized-text
     * dialog use it.
     */
    public void sendSpeaking(boolean isSpeaking) {
        getProtocolHandler().sendSpeaking(isSpeaking);
    }

    public void sendProtocolCommand(String action, Object value) {
        sendProtocolCommand(action, value, false);
    }

    /**
     * Overloads default to the signaling socket and to no fallback throttling.
     */
    public void sendProtocolCommand(String action, Object value, boolean tryUsingDataChannel) {
        sendProtocolCommand(action, value, tryUsingDataChannel, 0);
    }

    /**
     * Builds the command JSON once and sends it either straight over the signaling socket or first
     * over the data channel with the socket as fallback. Nothing is sent when the message cannot
     * be built, and the socket path silently sends nothing while no RTC client is set.
     */
    public void sendProtocolCommand(
            String action,
            Object value,
            boolean tryUsingDataChannel,
            long tryUsingDataChannelFallbackDelayInMilliseconds
    ) {
        JSONObject message = prepareProtocolCommandMessage(action, value);
        if (message == null) {
            return;
        }
        Blocks.Block sendSocketBlock = () -> {
            AppRTCClient rtcClient = getRTCClient();
            if (rtcClient != null) {
                sendProtocolMessage(new AssistanceOutgoingProtocolMessage(
                        rtcClient.getOtherPeerName(),
                        message
                ), null);
            }
        };
        // Without a data channel request or without a peer connection client, the message goes
        // straight to the socket.
        if ((!tryUsingDataChannel)) {
            sendSocketBlock.execute();
            return;
        }
        PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();
        if (peerConnectionClient == null) {
            sendSocketBlock.execute();
            return;
        }
        // A fallback delay of 0 or less disables throttling: every data channel failure then falls
        // back to the socket.
        Map<String, Long> tryUsingDataChannelLastSentTimes =
                (tryUsingDataChannelFallbackDelayInMilliseconds > 0) ?
                        getTryUsingDataChannelLastSentTimes() : null;
        String logTag = getLogTag();
        // The block given here receives the data channel send error and falls back to the socket,
        // unless the same action already fell back within the delay. Example with delay 1000: a
        // fallback at 5000 ms is recorded; a failure at 5800 sees 5000 + 1000 >= 5800 and is
        // dropped; one at 6100 is sent and recorded. An action never seen counts as last sent at
        // 0.
        peerConnectionClient.sendDataChannelPacket(message,
                new Blocks.SimpleCompletion((error) -> {
                    Logger.logWarning(logTag, "Failed to send packet through data channel... " +
                            "falling back to signaling socket.", error);
                    if (tryUsingDataChannelLastSentTimes != null) {
                        synchronized (tryUsingDataChannelLastSentTimes) {
                            long now = System.currentTimeMillis();
                            long lastSentTime = Utilities.replaceIfNull(
                                    tryUsingDataChannelLastSentTimes.get(action), 0L
                            );
                            if (lastSentTime + tryUsingDataChannelFallbackDelayInMilliseconds >= now) {
                                Logger.logWarning(logTag, "Aborted falling back to signaling " +
                                        "socket: not enough time has passed since the last packet " +
                                        "has been sent.");
                                return;
                            }
                            tryUsingDataChannelLastSentTimes.put(action, now);
                        }
                    }
                    sendSocketBlock.execute();
                })
        );
    }

    /**
     * Reads the state on the calling thread and posts only the HUD update to the UI thread.
     */
    protected void synchronizeBandwidthState() {
        int bandwidth = getLocalBandwidthState().getValue();
        runOnUiThread(() -> {
            AssistanceHUDFragment hud = getHUDFragment();
            if (hud != null) {
                hud.setBandwidth(bandwidth);
            }
        });
    }

    /**
     * A drawing command is enabled only when both sides report it; a missing key counts as false.
     * The draw-shape result also tells the protocol handler whether shapes may be sent. The screen
     * record button stays hidden unless the peer reports privacy as not denied, a missing key
     * counting as denied.
     */
    protected void synchronizeCapabilities() {
        runOnUiThread(() -> {
            AssistanceCapabilities capabilities = getCapabilities();

            boolean drawShapeEnabled = Utilities.replaceIfNull(capabilities.getLocalCapability(
                    AssistanceCapabilities.Capability.DRAW_SHAPE_COMMAND_SUPPORTED
            ), false) && Utilities.replaceIfNull(capabilities.getRemoteCapability(
                    AssistanceCapabilities.Capability.DRAW_SHAPE_COMMAND_SUPPORTED
            ), false);
            getProtocolHandler().setDrawShapeCommandEnabled(drawShapeEnabled);

            boolean drawBlinkEnabled = Utilities.replaceIfNull(capabilities.getLocalCapability(
                    AssistanceCapabilities.Capability.DRAW_BLINK_COMMAND_SUPPORTED
            ), false) && Utilities.replaceIfNull(capabilities.getRemoteCapability(
                    AssistanceCapabilities.Capability.DRAW_BLINK_COMMAND_SUPPORTED
            ), false);

            boolean drawLivePointerEnabled = Utilities.replaceIfNull(capabilities.getLocalCapability(
                    AssistanceCapabilities.Capability.DRAW_LIVE_POINTER_COMMAND_SUPPORTED
            ), false) && Utilities.replaceIfNull(capabilities.getRemoteCapability(
                    AssistanceCapabilities.Capability.DRAW_LIVE_POINTER_COMMAND_SUPPORTED
            ), false);

            BoardView boardView = getBoardView();
            if (boardView != null) {
                boardView.setBlinkShapeSupported(drawBlinkEnabled);
                boardView.setLivePointerShapeSupported(drawLivePointerEnabled);
            }

            AssistanceHUDFragment hud = getHUDFragment();
            if (hud == null) {
                return;
            }

            boolean photoSharingSupported = Utilities.replaceIfNull(capabilities.getRemoteCapability(
                    AssistanceCapabilities.Capability.PHOTO_SHARING_SUPPORTED
            ), false);

            hud.setAdvancedDrawingToolButtonsHidden(!drawShapeEnabled);
            hud.setDrawingToolBlinkButtonHidden(!drawBlinkEnabled);
            hud.setPhotoSharingButtonHidden(!photoSharingSupported);
            hud.setScreenRecordButtonHidden(Utilities.replaceIfNull(capabilities.getRemoteCapability(
                    AssistanceCapabilities.Capability.PRIVACY_DENIED
            ), true));
        });
    }

    /**
     * Reads the flag once on the calling thread, then updates the HUD on the UI thread and the
     * peer connection's audio directly.
     */
    protected void synchronizeMicrophoneState() {
        boolean isActive = isMicrophoneActive();
        runOnUiThread(() -> {
            AssistanceHUDFragment hud = getHUDFragment();
            if (hud != null) {
                hud.setMicrophoneActive(isActive);
            }
        });
        PeerConnectionClient peerConnectionClient = getRTCPeerConnectionClient();
        if (peerConnectionClient != null) {
            peerConnectionClient.setAudioEnabled(isActive);
        }


    }

    /**
     * The take-picture indicators follow the same flag, which in turn hides the video capturing
     * indicator while a picture is taken.
     */
    protected void synchronizeTakingPictureState() {
        boolean isTakingPicture = isTakingPicture();
        runOnUiThread(() -> {
            AssistanceHUDFragment hud = getHUDFragment();
            if (hud != null) {
                hud.setTakingPicture(isTakingPicture);
            }
            setTakePictureIndicatorsViewHidden(!isTakingPicture);
        });
    }

    protected void synchronizeTorchState() {
        runOnUiThread(() -> {
            AssistanceHUDFragment hud = getHUDFragment();
            if (hud != null) {
                hud.setTorchActive(isTorchActive());
            }
        });
    }

    /**
     * Reads the flag once and posts it to the HUD on the UI thread.
     */
    protected void synchronizeScreenRecordState() {
        boolean isScreenRecordActive = isScreenRecordActive();
        runOnUiThread(() -> {
            AssistanceHUDFragment hud = getHUDFragment();
            if (hud != null) {
                hud.setScreenRecordActive(isScreenRecordActive);
            }
        });
    }

    /**
     * Single-slot state machine, synchronized on the activity. From NONE it activates a supported
     * feature; with the same feature active it deactivates it. Turning off from NONE, or on when
     * already on, returns true with no change; any request for another feature while one is active
     * returns false. onFeatureToggled runs only on a real change.
     */
    protected synchronized boolean toggleFeature(Feature feature, boolean active) {

        if (feature == Feature.NONE) {
            return false;
        }
        String details = String.format(Locale.US, "feature = '%s'; active = '%s'",
                feature.name(), active);
        Logger.logInfo(getLogTag(), String.format(Locale.US, "Toggling feature. [%s]", details));

        Feature activeFeature = getActiveFeature();

        if (activeFeature == Feature.NONE) {
            if (!active) {
                Logger.logInfo(getLogTag(), String.format(
                        Locale.US,
                        "Feature already inactive. [%s]",
                        details
                ));
                return true;
            }
            if (!isFeatureSupported(feature)) {
                Logger.logError(getLogTag(), String.format(
                        Locale.US,
                        "Failed to toggle feature: not supported. [%s]",
                        details
                ));
                return false;
            }
            // Freeze is refused on the client side while InputManager reports camera 1 as the
            // active camera.
            if ((feature == Feature.FREEZE) &&
                    (!isOperatorModeEnabled()) &&
                    (InputManager.getActiveCamera() == 1)) {
                return false;
            }
            setActiveFeature(feature);
            Logger.logInfo(getLogTag(), String.format(
                    Locale.US,
                    "Feature activated. [%s]",
                    details
            ));
            onFeatureToggled(feature, true);
            return true;
        }
        if (activeFeature != feature) {
            Logger.logError(getLogTag(), String.format(
                    Locale.US,
                    "Failed to toggle feature: another feature is active. " +
                            "[%s; activeFeature = '%s']",
                    details,
                    activeFeature.name()
            ));
            return false;
        }
        if (active) {
            Logger.logInfo(getLogTag(), String.format(
                    Locale.US,
                    "Feature already active. [%s]",
                    details
            ));
            return true;
        }
        setActiveFeature(Feature.NONE);
        Logger.logInfo(getLogTag(), String.format(
                Locale.US, "Feature deactivated. [%s]",
                details
        ));
        onFeatureToggled(feature, false);
        return true;
    }

    private void toggleAR(boolean active) {
        if (active) {
            startAR();
        }
        else {
            stopAR();
        }
    }

    /**
     * Applies the hidden flag; does nothing before a toast container is set.
     */
    protected void updateToastContainerVisibility() {
        View container = getToastContainer();
        if (container != null) {
            container.setVisibility(isToastContainerHidden() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Bitmaps are JPEG-encoded only when the getter is called, at the compression quality the HTTP
     * front end uses.
     */
    protected void uploadImage(byte[] image, Blocks.Completion<String> completion) {
        uploadImage(() -> image, completion);
    }

    protected void uploadImage(Bitmap bitmap, Blocks.Completion<String> completion) {
        uploadImage(() -> Images.newJPEGRepresentationOfImage(bitmap,
                HTTPFrontEndController.JPEG_COMPRESSION_QUALITY_PERCENTAGE), completion);
    }

    /**
     * Captures the date now and the last known address. When an address exists the bytes are
     * tagged with EXIF date and GPS attributes only when the getter is called. The value 1 is
     * passed as maxSize to the subclass upload.
     */
    protected void uploadImage(
            Utilities.Getter<byte[]> imageBytesGetter, Blocks.Completion<String> completion
    ) {
        Date date = new Date();
        LocationAddress locationAddress = getLastLocationAddress();
        uploadImage((locationAddress != null) ?
                () -> setExifAttributesToImage(imageBytesGetter.get(), locationAddress, date) :
                imageBytesGetter,
        1, completion);
    }

    protected abstract void uploadImage(
            Utilities.Getter<byte[]> imageBytesGetter,
            int maxSize,
            Blocks.Completion<String> completion
    );

    /**
     * Fetches the peer's photo, opens it in the photo sharing view and answers the peer. Every
     * early exit, failure and success sends a photo sharing result, so the peer always gets an
     * answer.
     */
    protected void downloadPhotoForPhotoSharing(String attachmentID) {
        if (getAssistanceID() == null) {
            getProtocolHandler().sendPhotoSharingResult(
                    false,
                    ERROR_CODE_COMMAND_FAILED,
                    "Missing assistance ID."
            );
            return;
        }
        OldOperator operator = PersistenceManager.getSharedInstance().loadCurrentOperator();
        String operatorUsername = (operator == null) ? null : operator.getUserName();
        if (operatorUsername == null) {
            getProtocolHandler().sendPhotoSharingResult(
                    false,
                    ERROR_CODE_COMMAND_FAILED,
                    "Missing operator name."
            );
            return;
        }
        runOnUiThread(() -> {
            setActivityIndicatorViewHidden(
                    false,
                    getString(R.string.operator_assistance_starting_photo_sharing)
            );
        });
        String logTag = getLogTag();
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        downloadImage(attachmentID, false,
                new Blocks.Completion<>((image) -> {
                    AssistanceActivity<CM> strongSelf = weakSelf.get();
                    if (strongSelf == null) {
                        return;
                    }
                    AssistanceProtocolHandler protocolHandler = strongSelf.getProtocolHandler();
                    // The image wrapper can hold no bitmap, which is reported as a load failure
                    // before any layout change.
                    final Bitmap photo = image.getImage();
                    if (photo == null) {
                        protocolHandler.sendPhotoSharingResult(
                                false,
                                ERROR_CODE_COMMAND_FAILED,
                                "Failed to load image for photo sharing."
                        );
                        return;
                    }
                    // The feature is activated only after the photo loads, so a failed download
                    // never switches the layout; the preview is then shown on the UI thread.
                    boolean featureToggled = strongSelf.toggleFeature(
                            Feature.PHOTO_SHARING, true
                    );
                    if (!featureToggled) {
                        protocolHandler.sendPhotoSharingResult(
                                false,
                                ERROR_CODE_COMMAND_FAILED,
                                "Failed to activate photo sharing feature."
                        );
                        return;
                    }
                    strongSelf.runOnUiThread(() -> {
                        strongSelf.presentPhotoSharingPreview(photo);
                    });
                    protocolHandler.sendPhotoSharingResult(true, 0, null);
                }, (error) -> {
                    Logger.logError(logTag, "Failed to download image for photo sharing.", error);
                    AssistanceActivity<CM> strongSelf = weakSelf.get();
                    if (strongSelf != null) {
                        strongSelf.getProtocolHandler().sendPhotoSharingResult(
                                false,
                                ERROR_CODE_COMMAND_FAILED,
                                "Failed to download photo."
                        );
                    }
                }, () -> {
                    AssistanceActivity<CM> strongSelf = weakSelf.get();
                    if (strongSelf != null) {
                        strongSelf.runOnUiThread(() -> {
                            strongSelf.setActivityIndicatorViewHidden(true, null);
                        });
                    }
                })
        );
    }

    protected abstract void downloadImage(
            String attachmentID,
            boolean resize,
            Blocks.Completion<Image> completion
    );

    /**
     * Shows the indicator, then imports the picked photo resized to at most 2000 pixels on each
     * side.
     */
    protected void importPhotoFromGalleryForPhotoSharing(int resultCode, Intent data) {
        runOnUiThread(() -> {
            setActivityIndicatorViewHidden(
                    false,
                    getString(R.string.operator_assistance_starting_photo_sharing)
            );
        });
        PhotoGalleryManager.ImportParameters importParameters
                = new PhotoGalleryManager.ImportParameters();
        importParameters.setMaxHeight(CAPTURE_PICTURE_DEFAULT_MAX_SIZE);
        importParameters.setMaxWidth(CAPTURE_PICTURE_DEFAULT_MAX_SIZE);
        importParameters.setShouldResizeIfNeeded(true);
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        PhotoGalleryManager.sharedInstance().onActivityResult(this, resultCode, data, importParameters,
                new PhotoGalleryManager.MemoryImportCompletion((successful, result, error) -> {
                    AssistanceActivity<CM> strongSelf = weakSelf.get();
                    if (strongSelf == null) {
                        return;
                    }
                    // On success the indicator stays up while uploadPhotoForPhotoSharing runs;
                    // that upload's completion hides it.
                    if (successful && (result != null)) {
                        strongSelf.uploadPhotoForPhotoSharing(result.getPhoto());
                        return;
                    }
                    strongSelf.runOnUiThread(() -> {
                        strongSelf.setActivityIndicatorViewHidden(true, null);
                    });
                    Logger.logError(
                            strongSelf.getLogTag(),
                            "Failed to import photo from gallery for photo sharing.",
                            error
                    );
                })
        );

    }

    /**
     * Holds a wake lock while the gallery activity is in front; onActivityResult releases it when
     * the result for PHOTO_GALLERY_REQUEST_CODE comes back.
     */
    protected void selectPhotoFromGalleryForPhotoSharing() {
        enableWakeLock();
        PhotoGalleryManager.sharedInstance().startActivityForResult(this, PHOTO_GALLERY_REQUEST_CODE);
    }

    /**
     * Uploads the photo, then activates photo sharing, shows the preview and sends the attachment
     * ID to the peer. A failed upload or a refused toggle leaves the layout unchanged.
     */
    protected void uploadPhotoForPhotoSharing(Bitmap photo) {
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        uploadImage(photo, new Blocks.Completion<>((successful, attachmentID, error) -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf == null) {
                return;
            }
            strongSelf.runOnUiThread(() -> {
                strongSelf.setActivityIndicatorViewHidden(true, null);
            });
            if (successful && (attachmentID != null)) {
                boolean featureToggled = strongSelf.toggleFeature(Feature.PHOTO_SHARING, true);
                if (featureToggled) {
                    strongSelf.presentPhotoSharingPreview(photo);
                    strongSelf.getProtocolHandler().sendPhotoSharingStart(attachmentID);
                }
                return;
            }
            Logger.logError(strongSelf.getLogTag(), "Failed to upload photo for photo sharing.", error);
        }));
    }

    protected abstract boolean toggleTorch(boolean on);

    /**
     * A null message keeps the current text; only the visibility follows the hidden flag.
     */
    protected void updateActivityIndicatorViewVisibility(String message) {
        ActivityIndicatorView indicatorView = getActivityIndicatorView();
        if (indicatorView == null) {
            return;
        }
        runOnUiThread(() -> {
            if (message != null) {
                indicatorView.setText(message);
            }
            indicatorView.setVisibility(isActivityIndicatorViewHidden() ?
                    View.GONE : View.VISIBLE);
        });
    }

    protected void updateZoomableViewVisibility() {
        ZoomableLayout container = getZoomableViewContainer();
        if (container != null) {
            container.setVisibility(isZoomableViewHidden() ? View.GONE : View.VISIBLE);
        }
    }

    protected void synchronizeActiveDrawingTool() {
        AssistanceHUDFragment hud = getHUDFragment();
        if (hud != null) {
            synchronizeActiveDrawingTool(hud.getActiveDrawingTool());
        }
    }
    /**
     * A null tool clears the board's active tool.
     */
    protected void synchronizeActiveDrawingTool(DrawingTool tool) {
        BoardView boardView = getBoardView();
        if (boardView != null) {
            // Both enums name the same tools.
            boardView.setActiveTool((tool != null) ? app.shapes.ShapeType.valueOf(tool.name()) : null);
        }
    }

    /**
     * Observers added here are removed in unregisterLifetimeListeners from onDestroy. onCreate
     * registers them before reading the intent, so a cancelled start still unregisters on destroy.
     */
    protected void registerLifetimeListeners() {
        Logger.logDebug(getLogTag(), "Registering lifetime listeners.");
        getCapabilities().addObserver(this);
        getProtocolHandler().addObserver(this);
        BackgroundStateMonitor.getSharedInstance().addObserver(this);
    }

    protected void unregisterLifetimeListeners() {
        Logger.logDebug(getLogTag(), "Unregistering lifetime listeners.");
        getCapabilities().removeObserver(this);
        getProtocolHandler().removeObserver(this);
        BackgroundStateMonitor.getSharedInstance().removeObserver(this);
    }

    /**
     * The public form always notifies; subclasses decide what skipNotify suppresses.
     */
    public final void disconnect() {
        disconnect(false);
    }
    protected abstract void disconnect(boolean skipNotify);

    protected abstract CM getCoreManager();

    protected abstract float getVideoSAR();

    protected abstract float getVideoDAR();

    protected abstract void sendChatMessage(OldChatMessage chatMessage);
    protected abstract void sendChatMessage(String attachmentID);

    protected abstract void switchCamera();

    protected abstract void takePicture(int maxSize, Blocks.Completion<String> completion);

    protected abstract void updateCaptureZoomFactor();

    protected abstract Integer getDefaultLocalShapeColor();

    protected abstract Integer getDefaultRemoteShapeColor();

    protected abstract void startAR();

    protected abstract void stopAR();

    protected abstract void startQRCodeScanner();

    protected abstract void stopQRCodeScanner();

    @Override
    protected boolean isInterfaceOrientationUpdateDelayed() {
        return true;
    }

    protected void onLocalPreviewFrameRatioChanged(float newValue, float oldValue) {

    }

    /**
     * Called only when the remote frame ratio really changes; empty here so subclasses can react.
     */
    protected void onRemotePreviewFrameRatioChanged(float newValue, float oldValue) {

    }

    /**
     * Protocol messages leave through the core manager's network interface; the completion block
     * is passed through unchanged.
     */
    protected void sendProtocolMessage(
            AssistanceOutgoingProtocolMessage message,
            Blocks.Block completionBlock
    ) {
        getCoreManager().getNetworkInterface().sendAssistanceProtocolMessage(message,
                completionBlock);
    }

    /**
     * The completion block runs whether stopping succeeds or fails; only the log level differs.
     */
    protected void stopAssistance(
            boolean hasConnectionFailed,
            Blocks.Block completionBlock
    ) {
        String logTag = getLogTag();
        getCoreManager().getNetworkInterface().stopAssistance(hasConnectionFailed,
                new Blocks.SimpleCompletion(() -> {
                    Logger.logInfo(logTag, "Assistance stopped.");
                    completionBlock.execute();
                }, (error) -> {
                    Logger.logWarning(logTag, "Assistance stopped with errors.", error);
                    completionBlock.execute();
                })
        );
    }

    protected boolean shouldSavePhotoSharingImageBeforeDismissingPreview() {
        return false;
    }

    /**
     * Merges the board drawings onto the shared photo, saves the result to the gallery, uploads it
     * and sends it to the peer, then dismisses the preview. Any missing view, photo or drawing
     * cache skips the save and only dismisses.
     */
    protected void saveAndDismissPhotoSharingPreview(Blocks.Block completion) {
        BoardView boardView = getBoardView();
        ImageView previewView = getPhotoSharingPreview();
        ZoomableLayout zoomableLayout = getZoomableViewContainer();
        if ((boardView == null) || (previewView == null) || (zoomableLayout == null)) {
            Logger.logError(getLogTag(), "Failed to save photo sharing preview: " +
                    "missing layout components.");
            dismissPhotoSharingPreview(completion);
            return;
        }
        // Zoom and pan are reset so the board and photo line up one to one. The saving flag makes
        // updateBoardViewPaddings measure against the photo even though the feature is already
        // NONE.
        setSavingPhotoSharingPreview(true);
        zoomableLayout.resetOffsets();
        zoomableLayout.resetScale();
        updateBoardViewPaddings();
        setSavingPhotoSharingPreview(false);

        Drawable drawable = previewView.getDrawable();
        final Bitmap photo = (drawable instanceof BitmapDrawable) ?
                ((BitmapDrawable)drawable).getBitmap() :
                null;
        if (photo == null) {
            Logger.logError(getLogTag(), "Failed to save photo sharing preview: " +
                    "missing photo.");
            dismissPhotoSharingPreview(completion);
            return;
        }
        // Draws the photo over the whole output bitmap, then the board cache cropped by the board
        // paddings and stretched to the same rectangle, so drawings land where they were seen over
        // the photo.
        runOnUiThread(() -> {
            boardView.setDrawingCacheEnabled(true);
            boardView.buildDrawingCache();
            Bitmap drawingCache = boardView.getDrawingCache();
            if (drawingCache == null) {
                Logger.logError(getLogTag(), "Failed to save photo sharing preview: " +
                        "missing drawings.");
                boardView.setDrawingCacheEnabled(false);
                dismissPhotoSharingPreview(completion);
                return;
            }
            int width = photo.getWidth();
            int height = photo.getHeight();

            Rect sourceRect = new Rect();
            // Example: a 1080x1920 cache with top and bottom padding 420 gives a source rectangle
            // from (0, 420) to (1080, 1500), which is stretched onto a 2000x1125 photo.
            sourceRect.bottom = drawingCache.getHeight() - boardView.getPaddingBottom();
            sourceRect.left = boardView.getPaddingLeft();
            sourceRect.right = drawingCache.getWidth() - boardView.getPaddingRight();
            sourceRect.top = boardView.getPaddingTop();

            Rect destinationRect = new Rect(0, 0, width, height);

            Bitmap finalBitmap = Bitmap.createBitmap(width, height, photo.getConfig());

            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(photo, null, destinationRect, null);
            canvas.drawBitmap(drawingCache, sourceRect, destinationRect, null);

            boardView.setDrawingCacheEnabled(false);

            // The preview is dismissed before the photo is recycled, so the detached view no
            // longer draws the recycled bitmap.
            Blocks.Block dismissBlock = () -> dismissPhotoSharingPreview(completion);
            dismissBlock.execute();
            photo.recycle();

            // The title is the app name followed by the current timestamp; a toast confirms only
            // when the gallery insert returned a URI.
            final String imageTitle = getString(R.string.app_name)
                    .concat(Utils.getCurrentTimestamp());
            String imageSavedUri = MediaStore.Images.Media.insertImage(getContentResolver(),
                    finalBitmap, imageTitle, imageTitle);

            if (imageSavedUri != null) {
                Toast.makeText(this, R.string.client_assistance_shared_photo_saved,
                        Toast.LENGTH_LONG).show();
            }
            WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
            // The merged bitmap is uploaded even when the gallery save failed; the attachment is
            // sent as a take-picture result.
            uploadImage(finalBitmap, new Blocks.Completion<>((successful, attachmentID, error) -> {
                AssistanceActivity<CM> strongSelf = weakSelf.get();
                if (strongSelf == null) {
                    return;
                }
                if (successful && (attachmentID != null)) {
                    strongSelf.getProtocolHandler().sendTakePictureResult(attachmentID);
                    return;
                }
                Logger.logError(strongSelf.getLogTag(), "Failed to upload edited shared photo.", error);
            }));
        }, 1L);
    }

    /**
     * Detaches and forgets the preview view, then runs the completion, if any, in every case.
     */
    protected void dismissPhotoSharingPreview(Blocks.Block completion) {
        ImageView previewView = getPhotoSharingPreview();
        if (previewView != null) {
            Views.removeViewFromParent(previewView);
            setPhotoSharingPreview(null);
        }
        if (completion != null) {
            completion.execute();
        }
    }

    protected void presentPhotoSharingPreview(Bitmap photo) {
        presentPhotoSharingPreview(photo, false);
    }

    /**
     * Creates the preview view once and attaches it to the zoomable container; later calls only
     * swap the bitmap. makeVisible takes effect only when the view is first created.
     */
    protected void presentPhotoSharingPreview(Bitmap photo, boolean makeVisible) {
        ImageView previewView = getPhotoSharingPreview();
        if (previewView == null) {
            previewView = new ImageView(this);
            previewView.setAdjustViewBounds(true);
            previewView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            setPhotoSharingPreview(previewView);
            ZoomableLayout zoomableLayout = getZoomableViewContainer();
            if (zoomableLayout != null) {
                if (makeVisible) {
                    zoomableLayout.setVisibility(View.VISIBLE);
                }
                zoomableLayout.setZoomedView(previewView);
            }
        }
        previewView.setImageBitmap(photo);
    }

    /**
     * Writes the bytes to a temporary JPEG file, sets the EXIF DateTime and GPS tags and reads the
     * file back. Any failure along the way returns the original bytes unchanged, and the temporary
     * file is deleted on every path after it was created.
     */
    protected static byte[] setExifAttributesToImage(byte[] imageBytes, LocationAddress locationAddress,
                                                     Date date) {
        File file = Files.newTemporaryFile("Image", "jpg");
        if (file == null) {
            Logger.logWarning(AssistanceActivity.class,
                    "Failed to add location address to image: failed to prepare file.");
            return imageBytes;
        }
        Blocks.Block cleanUpBlock = () -> {
            if (file.exists()) {
                file.delete();
            }
        };
        // The input stream is closed right after writing, whatever the write result was.
        ByteArrayInputStream stream = new ByteArrayInputStream(imageBytes);
        boolean succeeded = Files.writeStream(stream, file, (error) -> Logger.logError(
                AssistanceActivity.class,
                "Failed to add location address to image: failed to write file.",
                error
        ));
        Utilities.close(stream, (error) -> Logger.logWarning(
                AssistanceActivity.class,
                "Failed to close input stream after writing file (trying to set location " +
                        "address to image).",
                error
        ));
        if (!succeeded) {
            cleanUpBlock.execute();
            return imageBytes;
        }
        try {
            double latitude = locationAddress.getCoordinateLatitude();
            double longitude = locationAddress.getCoordinateLongitude();
            ExifInterface exifInterface = new ExifInterface(file);
            exifInterface.setAttribute("DateTime", DateConverter.stringFromDate(date,
                    EXIF_DATE_FORMAT.get()));
            exifInterface.setAttribute("GPSLatitude", GPS.toExifString(latitude, true));
            exifInterface.setAttribute("GPSLatitudeRef", GPS.latitudeRef(latitude));
            exifInterface.setAttribute("GPSLongitude", GPS.toExifString(longitude, true));
            exifInterface.setAttribute("GPSLongitudeRef", GPS.longitudeRef(longitude));
            exifInterface.saveAttributes();
        } catch (IOException exception) {
            Logger.logError(AssistanceActivity.class,
                    "Failed to add location address to image: failed to set EXIF attributes " +
                            "to file.", exception);
            succeeded = false;
        }
        // A failed EXIF step skips reading the file; a failed read returns null, which the final
        // line turns back into the original bytes.
        byte[] result = succeeded ?
                Files.readFile(file, (error) -> Logger.logError(
                        AssistanceActivity.class,
                        "Failed to add location address to image: failed to read file.",
                        error
                )) :
                null;
        cleanUpBlock.execute();
        return Utilities.replaceIfNull(result, imageBytes);
    }

    /**
     * Empty or null strings give null without logging; malformed JSON is logged and also gives
     * null.
     */
    protected JSONObject jsonObjectFromString(String string) {
        if (Strings.isNullOrEmptyString(string)) {
            return null;
        }
        try {
            return new JSONObject(string);
        } catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(
                    Locale.US,
                    "Failed to convert string to JSON object. [string = '%s']",
                    string
            ), exception);
            return null;
        }
    }

    /**
     * Builds {"type":"command","subtype":action,...} with the value under "action" in operator
     * mode and under "value" otherwise; onDataChannelPacket reads both keys. For action "a" and
     * value 0.5 on the client side: {"type":"command","subtype":"a","value":0.5}.
     */
    private JSONObject prepareProtocolCommandMessage(String action, Object value) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", "command");
            message.put("subtype", action);
            message.put(isOperatorModeEnabled() ? "action" : "value", value);
            return message;
        } catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to prepare protocol command message.", exception);
            return null;
        }
    }

    /**
     * Privacy counts as accepted only when the stored setting allows it and the configuration
     * exists and reports company acceptance.
     */
    protected boolean isPrivacyAccepted()
    {
        if (!PersistenceManager.getSharedInstance().isPrivacyAllowed()) {
            return false;
        }
        AssistanceConfiguration configuration = getConfiguration();
        if (configuration == null) {
            return false;
        }
        return configuration.isCompanyPrivacyAccepted;
    }

    //region AppRTCClient.SignalingEvents interface implementation.

    @Override
    public void onConnectionParameters(AppRTCClient.SignalingParameters params) {

    }

    @Override
    public void onChannelPause() {

    }

    @Override
    public void onChannelClose(boolean hasConnectionFailed) {

    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {

    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate) {

    }

    //endregion

    @Override
    public void onToastReceived(AssistanceProtocolHandler sender, String message, double duration) {

    }

    @Override
    public void onReportLocation(AssistanceProtocolHandler sender) {

    }

    @Override
    public void onPictureReceived(AssistanceProtocolHandler sender, String assistanceID, String attachmentID) {

    }

    @Override
    public void onLogsRequested(AssistanceProtocolHandler sender) {

    }

    @Override
    public void onChangeCameraVideoParameters(AssistanceProtocolHandler sender, int width, int height) {

    }

    @Override
    public void onToggleCameraVideo(AssistanceProtocolHandler sender, boolean on) {

    }

    @Override
    public void onRestartHandshake() {

    }

    //region BoardView.Delegate interface implementation.

    @Override
    public Integer getShapeColor(BoardView sender) {
        // Locally drawn shapes get the subclass's default local color.
        return getDefaultLocalShapeColor();
    }

    @Override
    public void onLivePointerActiveValueChanged(BoardView sender, boolean newValue) {
        // The live pointer keeps the docked preview visible on see-through smartglasses, so its
        // visibility is recomputed on each change.
        if (AppGlobals.SMARTGLASSES_SEETHROUGH_MODE_ACTIVE) {
            runOnUiThread(this::updateDockedPreviewVisibility);
        }
    }

    @Override
    public void onLocalArrowAdded(BoardView sender, ArrowShape arrow) {
        // While AR is active the 3D form of each shape command is sent; otherwise the 2D form. The
        // other local shape handlers below follow the same rule.
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawArrow3D(arrow);
        }
        else {
            getProtocolHandler().sendDrawArrow(arrow);
        }
    }

    @Override
    public void onLocalBlinkSet(BoardView sender, BlinkShape blink) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawBlink3D(blink);
        }
        else {
            getProtocolHandler().sendDrawBlink(blink);
        }
    }

    @Override
    public void onLocalImageAdded(BoardView sender, ImageShape image) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawImage3D(image);
        }
        else {
            getProtocolHandler().sendDrawImage(image);
        }
    }

    @Override
    public void onLocalLineAdded(BoardView sender, LineShape line) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawLine3D(line);
        }
        else {
            getProtocolHandler().sendDrawLine(line);
        }
    }

    @Override
    public void onLocalTextAnchorSet(BoardView sender, String shapeID, Geometry.Point point) {

    }

    @Override
    public void onLocalLivePointerAddedOrUpdated(BoardView sender, LivePointerShape livePointer) {
        // Live pointers are always sent in 2D form, even in AR.
        getProtocolHandler().sendDrawLivePointer(livePointer);
    }

    @Override
    public void onLocalMarkerSet(BoardView sender, MarkerShape marker) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawMarker3D(marker);
        }
        else {
            getProtocolHandler().sendDrawMarker(marker);
        }
    }

    @Override
    public void onLocalOvalAdded(BoardView sender, OvalShape oval) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawOval3D(oval);
        }
        else {
            getProtocolHandler().sendDrawOval(oval);
        }
    }

    @Override
    public void onLocalPointAdded(BoardView sender, PointShape point) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawPoint3D(point);
        }
        else {
            getProtocolHandler().sendDrawPoint(point);
        }
    }

    @Override
    public void onLocalRectAdded(BoardView sender, RectShape rect) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawRect3D(rect);
        }
        else {
            getProtocolHandler().sendDrawRect(rect);
        }
    }

    @Override
    public void onLocalTextAdded(BoardView sender, TextShape text) {
        if (isAugmentedRealityFeatureActive()) {
            getProtocolHandler().sendDrawText3D(text);
        }
        else {
            getProtocolHandler().sendDrawText(text);
        }
    }

    /**
     * Outside AR the text is sent at once. In AR it meets its anchor: a stored anchor places it
     * now, a stored null answer fails the immersion, and with no answer yet the shape is parked in
     * the request for on3DPoint.
     */
    @Override
    public void onLocalTextShapeCreated(BoardView sender, TextShape shape) {
        if (!isAugmentedRealityFeatureActive()) {
            onLocalTextAdded(sender, shape);
            return;
        }
        String id = shape.getUniqueID();
        // The null check protects the TreeMap lookup below, which throws on a null key.
        if (id == null) {
            Logger.logError(getLogTag(), "Shape has null uniqueID. Ignored.");
            return;
        }
        AnchorRequest anchorRequest = _shapesAwaitingAnchor3D.get(id);
        if (anchorRequest == null) {
            Logger.logWarning(getLogTag(), id + ": Shape request not found.");
            return;
        }
        Geometry.Point3D anchor = anchorRequest._anchor3D;
        if (anchor == null) {
            if (anchorRequest._response) {
                on3DImmersionFailed(id);
            } else {
                anchorRequest._shape = shape;
            }
        } else {
            onShapeReady(shape, anchor);
        }
    }

    /**
     * Removal is sent as a 3D clear while AR is active, otherwise as a 2D clear.
     */
    @Override
    public void onShapeRemoved(BoardView sender, String shapeID) {
        AssistanceProtocolHandler protocolHandler = getProtocolHandler();
        if (isAugmentedRealityFeatureActive()) {
            protocolHandler.sendDrawClear3D(shapeID);
        }
        else {
            protocolHandler.sendDrawClear(shapeID);
        }
    }

    /**
     * A shape given up before its anchor arrived leaves the map, so a late on3DPoint for it is
     * only logged.
     */
    @Override
    public void onLocalTextShapeResigned(BoardView sender, String shapeID) {
        _shapesAwaitingAnchor3D.remove(shapeID);
    }

    //endregion

    //region InputManager.CameraChangeListener interface implementation.

    @Override
    public void onCameraChange(int newCameraID, String error) {
        // On a failed camera switch the previews stay where they are; on success their placement
        // is recomputed on the UI thread.
        if (error != null) {
            Logger.logError(getLogTag(), String.format(
                    Locale.US, "Failed to switch local preview camera. [error = '%s']", error));
            return;
        }
        Logger.logInfo(getLogTag(), "Switched local preview camera to " + newCameraID);
        runOnUiThread(this::updatePreviewsLocation);
    }

    //endregion

    //region AssistanceCapabilities.Observer interface implementation.

    protected String stringFromCapabilities(Map<AssistanceCapabilities.Capability, Boolean> capabilities) {
        // Writes each capability name with its value into one JSON object for logging; putOpt
        // skips null values.
        if (capabilities == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            for (AssistanceCapabilities.Capability capability : capabilities.keySet()) {
                object.putOpt(capability.name(), capabilities.get(capability));
            }
            return object.toString();
        } catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to convert capabilities to JSON object.", exception);
        }
        return null;
    }

    /**
     * Local changes refresh the UI and are also sent to the peer.
     */
    @Override
    public void onLocalCapabilitiesChanged(AssistanceCapabilities sender) {
        String string = stringFromCapabilities(sender.getLocalCapabilities());
        Logger.logDebug(getLogTag(), String.format(
                Locale.US,
                "Local capabilities changed. [capabilities = '%s']",
                string
        ));
        synchronizeCapabilities();
        getProtocolHandler().sendCapabilities(sender.getLocalCapabilities());
    }

    /**
     * Remote changes only refresh the UI; nothing is sent back.
     */
    @Override
    public void onRemoteCapabilitiesChanged(AssistanceCapabilities sender) {
        String string = stringFromCapabilities(sender.getRemoteCapabilities());
        Logger.logDebug(getLogTag(), String.format(
                Locale.US,
                "Remote capabilities changed. [capabilities = '%s']",
                string
        ));
        synchronizeCapabilities();
    }

    //endregion

    //region AssistanceHUDFragment.Delegate interface implementation.

    @Override
    public void showRecognizedDialog(AssistanceHUDFragment sender, String subtitle, String message,
                                     OldChatMessageTranslation chatMessageTranslation, boolean isSender) {
        showRecognizedDialog(subtitle, message, chatMessageTranslation, isSender);
    }

    @Override
    public void showTranslatingDialog(AssistanceHUDFragment sender, String message) {
        showTranslatingDialog(message);
    }

    @Override
    public void closeTranslatingDialog(AssistanceHUDFragment sender) {
        closeTranslatingDialog();
    }

    @Override
    public Feature getActiveFeature(AssistanceHUDFragment sender) {
        return getActiveFeature();
    }

    @Override
    public void toggleSpeechRecord(AssistanceHUDFragment sender) {
        onRecognizeClick();
    }

    /**
     * Clears the local board on the UI thread and tells the peer to clear its own.
     */
    @Override
    public void onClearShapes(AssistanceHUDFragment sender) {
        runOnUiThread(this::clearBoardView);
        getProtocolHandler().sendDrawClear();
    }

    @Override
    public void onSendChatMessage(AssistanceHUDFragment sender, String message) {
        runOnUiThread(() -> sendChatMessage(message));
    }

    @Override
    public void onStopAssistance(AssistanceHUDFragment sender) {
        disconnect();
    }

    @Override
    public void onSwitchCamera(AssistanceHUDFragment sender) {
        switchCamera();
    }

    /**
     * A picture is taken only when privacy is accepted; otherwise the user sees a toast and
     * nothing is sent.
     */
    @Override
    public void onTakePicture(AssistanceHUDFragment sender) {

        if (!isPrivacyAccepted()) {
            Toast.makeText(this, R.string.av_session_alert_picture_text, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        // Whatever attachment ID the completion receives is sent to the peer as the picture
        // result.
        takePicture(CAPTURE_PICTURE_DEFAULT_MAX_SIZE, new Blocks.Completion<>((successful, attachmentID, error) -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf != null) {
                strongSelf.getProtocolHandler().sendTakePictureResult(attachmentID);
            }
        }));
    }

    @Override
    public void onToggleFeature(AssistanceHUDFragment sender, Feature feature, boolean active) {
        // AR and freeze notify the peer only if the local toggle succeeded; freeze also records
        // the state it asked for and that a reply is pending. Photo sharing starts with a gallery
        // pick and ends with a local toggle plus a stop message.
        if ((feature == Feature.AUGMENTED_REALITY) && toggleFeature(feature, active))
        {
            getProtocolHandler().sendARMode(active);
        }
        else if ((feature == Feature.FREEZE) && toggleFeature(feature, active)) {
            setExpectedFreezeResult(active);
            setWaitingFreezeResult(true);
            getProtocolHandler().sendFreeze(active);
        }
        else if (feature == Feature.PHOTO_SHARING) {
            if (active) {
                selectPhotoFromGalleryForPhotoSharing();
            }
            else {
                toggleFeature(feature, false);
                getProtocolHandler().sendPhotoSharingStop();
            }
        }
    }

    @Override
    public void onTakingPictureValueChanged(AssistanceHUDFragment sender, boolean newValue, boolean oldValue) {

    }

    @Override
    public void onScreenRecordActiveValueChanged(AssistanceHUDFragment sender,
            boolean newValue, boolean oldValue) {

    }

    @Override
    public void onToggleTorch(AssistanceHUDFragment sender, boolean active) {
        // When the torch cannot be switched, the HUD is re-synchronized to the unchanged state;
        // otherwise the new state is stored and sent to the peer.
        if (!toggleTorch(active)) {
            synchronizeTorchState();
            return;
        }
        setTorchActive(active);
        getProtocolHandler().sendToggleCameraTorch(active);
    }

    @Override
    public void onUndoLastShape(AssistanceHUDFragment sender) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView != null) {
                boardView.getLastShapeId();
            }
        });
    }

    @Override
    public void onActiveDrawingToolValueChanged(AssistanceHUDFragment sender,
            DrawingTool newValue, DrawingTool oldValue) {
        runOnUiThread(() -> synchronizeActiveDrawingTool(newValue));
    }

    /**
     * The HUD's integer value is turned into a bandwidth state and only stored locally.
     */
    @Override
    public void onBandwidthValueChanged(AssistanceHUDFragment sender, int newValue, int oldValue) {
        runOnUiThread(() -> {
            setLocalBandwidthState(AssistanceProtocolHandler.BandwidthState.getState(newValue));
        });
    }

    @Override
    public void onMicrophoneActiveValueChanged(AssistanceHUDFragment sender, boolean newValue, boolean oldValue) {
        runOnUiThread(() -> setMicrophoneActive(newValue));
    }

    //endregion

    //region AssistanceProtocolHandler.Delegate interface implementation.

    @Override
    public void onCapabilities(
            AssistanceProtocolHandler sender,
            Map<AssistanceCapabilities.Capability, Boolean> capabilities
    ) {
        // The peer's capabilities replace the assumed defaults through the capabilities object,
        // whose observer callback refreshes the UI.
        getCapabilities().updateRemoteCapabilities(capabilities);
    }

    @Override
    public void onSendCommand(
            AssistanceProtocolHandler sender,
            String action,
            Object value,
            boolean tryUsingDataChannel,
            long tryUsingDataChannelFallbackDelayInMilliseconds
    ) {
        sendProtocolCommand(action, value, tryUsingDataChannel,
                tryUsingDataChannelFallbackDelayInMilliseconds);
    }

    @Override
    public void onChangeCameraExposure(AssistanceProtocolHandler sender, float newExposure ) {

    }

    /**
     * Zoom commands are applied on the serial queue in arrival order; the percentage is clamped to
     * 0 to 1 there.
     */
    @Override
    public void onChangeCameraZoom(AssistanceProtocolHandler sender, float newZoom) {
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        getSerialQueue().addOperation(() -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf != null) {
                strongSelf.setCaptureZoomFactorPercentage(newZoom);
            }
        });
    }

    @Override
    public void onSwitchCamera(AssistanceProtocolHandler sender) {
        switchCamera();
    }

    @Override
    public void onTakePicture(AssistanceProtocolHandler sender, int maxSize) {

        // While not resumed or without privacy acceptance, a null picture result is sent at once
        // so the peer is not left waiting.
        if ((!_resumed) || (!isPrivacyAccepted())) {
            getProtocolHandler().sendTakePictureResult(null);
            return;
        }
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        takePicture(maxSize, new Blocks.Completion<>((successful, attachmentID, error) -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf != null) {
                strongSelf.getProtocolHandler().sendTakePictureResult(attachmentID);
            }
        }));
    }

    @Override
    public void onTakePictureResult(AssistanceProtocolHandler sender, boolean successful) {

    }

    @Override
    public void onToggleCameraTorch(AssistanceProtocolHandler sender, boolean on) {
        // Remote torch requests run on the UI thread; the flag changes only if the camera
        // accepted, and no reply is sent.
        runOnUiThread(() -> {
            boolean result = toggleTorch(on);
            if (result) {
                setTorchActive(on);
            }
        });
    }

    /**
     * Builds the matrix that projects AR world points into docked preview pixels and gives it to
     * the board. A null view matrix means tracking was lost: shapes are hidden, a notice is shown
     * and the projection is cleared.
     */
    @Override
    public void onARTracking(AssistanceProtocolHandler sender, float[] matView, float tgFOV2,
            float width, float height, float frameWidth, float frameHeight) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            View dockedPreview = getDockedPreview();
            if (dockedPreview == null) {
                return;
            }
            Rect surfaceFrame = ((SurfaceViewRenderer)dockedPreview).getHolder().getSurfaceFrame();
            if (matView == null) {
                boardView.hideShapes();
                boardView.showTrackingLostNotification();
                boardView.setARViewProjectionMatrix(null);
                return;
            }
            // Example: width 1920, height 1080, tgFOV2 0.5 and videoDAR 1.778 give atan(0.5) ≈
            // 0.4636 rad, about 53.1 degrees.
            float videoDAR = getVideoDAR();
            // Field of view in degrees for the perspective projection.
            float fieldOfView = (float)(Math.atan(width / height * tgFOV2 / videoDAR) * 360.0 / Math.PI);
            float[] projectionMatrix = new float[16];
            // Near and far planes at 0.05 and 5000, aspect ratio from the video display aspect
            // ratio.
            Matrix.perspectiveM(projectionMatrix, 0, fieldOfView, videoDAR, 0.05f, 5000.0f);
            boardView.setClientViewportSize(width, height);
            boardView.setClientCaptureFrameSize(frameWidth, frameHeight);
            // Maps normalized device coordinates to surface pixels.
            float[] viewportMatrix = new float[16];
            Matrix.setIdentityM(viewportMatrix, 0);
            Matrix.scaleM(viewportMatrix, 0, surfaceFrame.width() / 2.0f,
                    surfaceFrame.height() / -2.0f, 1.0f);
            // translateM multiplies on the right, so a point is first shifted by (1, -1) and then
            // scaled by (w/2, -h/2): NDC (-1, 1) lands at pixel (0, 0) and (1, -1) at (w, h). On a
            // 1000x500 surface NDC (0, 0) maps to (500, 250).
            Matrix.translateM(viewportMatrix, 0, 1.0f, -1.0f, 0.0f);
            float[] viewProjectionMatrix = new float[16];
            Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, matView, 0);
            float[] mvpMatrix = new float[16];
            // Final matrix is viewport × projection × view, applied right to left to world points.
            Matrix.multiplyMM(mvpMatrix, 0, viewportMatrix, 0, viewProjectionMatrix, 0);
            boardView.showShapes();
            boardView.hideTrackingNotification();
            boardView.setARViewProjectionMatrix(mvpMatrix);
        });
    }

    /**
     * Client mode places a remote shape in the AR scene; operator mode has nothing to place.
     */
    public abstract void onRemoteShapeSet(BoardView sender, com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape);

    /**
     * Returns true when the role takes a local shape over (AR immersion) instead of the board.
     */
    public abstract boolean onLocalIgnoreMouseEvent(BoardView sender, com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape);

    /**
     * Overload that also receives the motion event; implemented per role.
     */
    public abstract boolean onLocalIgnoreMouseEvent(BoardView sender, android.view.MotionEvent motionEvent,
                                                    com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape);

    /**
     * Remote shapes without a color get the default remote color. In AR the operator draws them on
     * its board, while the client passes them to onRemoteShapeSet. Outside AR they always go on
     * the board. Oval, point, rect and line follow the same routing.
     */
    @Override
    public void onDrawArrow(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, ArrowShape arrow) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (arrow.getColor() == null) {
                arrow.setColor(getDefaultRemoteShapeColor());
            }
            if (isAugmentedRealityFeatureActive()) {
                if (isOperatorModeEnabled()) {
                    boardView.addRemoteShape(arrow);
                }
                else {
                    onRemoteShapeSet(boardView, arrow);
                }
            }
            else {
                boardView.addRemoteShape(arrow);
            }
        });
    }

    @Override
    public void onDrawBlink(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, BlinkShape blink) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (blink.getColor() == null) {
                blink.setColor(getDefaultRemoteShapeColor());
            }
            // Same AR routing as arrows, written as a single condition.
            if (isAugmentedRealityFeatureActive() && (!isOperatorModeEnabled())) {
                onRemoteShapeSet(boardView, blink);
            }
            else {
                boardView.addRemoteShape(blink);
            }
        });
    }

    /**
     * Clears on the UI thread; a null ID clears every shape.
     */
    @Override
    public void onDrawClear(AssistanceProtocolHandler sender, AssistanceProtocolHandler.DrawingType drawingType, String shapeID) {
        runOnUiThread(() -> clearBoardView(shapeID, true));
    }

    @Override
    public void onDrawImage(AssistanceProtocolHandler sender, AssistanceProtocolHandler.DrawingType drawingType, ImageShape image) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (image.getColor() == null) {
                image.setColor(getDefaultRemoteShapeColor());
            }
            // Adjust aspect ratio
            Geometry.Rect bounds = image.getBounds();
            // Rescales the width so that new width = height / drawing ratio. Example: bounds 0.2 x
            // 0.1 give ratio 0.5; with a drawing ratio of 2 the width becomes 0.2 × 0.5 / 2 = 0.05
            // and the height stays 0.1.
            float ratio = bounds.getSize().getHeight()/bounds.getSize().getWidth();
            Float drawingRatio = boardView.getDrawingAspectRatio();
            if (drawingRatio != null) {
                float width  = bounds.getSize().getWidth() * ratio / drawingRatio;
                float height = bounds.getSize().getHeight();
                Geometry.Rect newBounds = new Geometry.Rect(bounds.getOrigin(), new Geometry.Size(width, height));
                image.setBounds(newBounds);
            }
            if (isAugmentedRealityFeatureActive()) {
                if (isOperatorModeEnabled()) {
                    boardView.addRemoteShape(image);
                }
                else {
                    onRemoteShapeSet(boardView, image);
                }
            }
            else {
                boardView.addRemoteShape(image);
            }
        });
    }

    @Override
    public void onDrawLine(AssistanceProtocolHandler sender, AssistanceProtocolHandler.DrawingType drawingType, LineShape line) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (line.getColor() == null) {
                line.setColor(getDefaultRemoteShapeColor());
            }
            if (isAugmentedRealityFeatureActive()) {
                if (isOperatorModeEnabled()) {
                    boardView.addRemoteShape(line);
                }
                else {
                    onRemoteShapeSet(boardView, line);
                }
            }
            else {
                boardView.addRemoteShape(line);
            }
        });
    }

    @Override
    public void onDrawLivePointer(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, LivePointerShape livePointer) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (livePointer.getColor() == null) {
                livePointer.setColor(getDefaultRemoteShapeColor());
            }
            // Live pointers always go on the board, even in AR.
            boardView.addRemoteShape(livePointer);
        });
    }

    @Override
    public void onDrawMarker(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, MarkerShape marker) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (marker.getColor() == null) {
                marker.setColor(getDefaultRemoteShapeColor());
            }
            if (isAugmentedRealityFeatureActive() && (!isOperatorModeEnabled())) {
                onRemoteShapeSet(boardView, marker);
            }
            else {
                boardView.addRemoteShape(marker);
            }
        });
    }

    @Override
    public void onDrawOval(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, OvalShape oval) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (oval.getColor() == null) {
                oval.setColor(getDefaultRemoteShapeColor());
            }
            if (isAugmentedRealityFeatureActive()) {
                if (isOperatorModeEnabled()) {
                    boardView.addRemoteShape(oval);
                }
                else {
                    onRemoteShapeSet(boardView, oval);
                }
            }
            else {
                boardView.addRemoteShape(oval);
            }
        });
    }

    @Override
    public void onDrawPoint(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, PointShape point) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (point.getColor() == null) {
                point.setColor(getDefaultRemoteShapeColor());
            }
            if (isAugmentedRealityFeatureActive()) {
                if (isOperatorModeEnabled()) {
                    boardView.addRemoteShape(point);
                }
                else {
                    onRemoteShapeSet(boardView, point);
                }
            }
            else {
                boardView.addRemoteShape(point);
            }
        });
    }

    @Override
    public void onDrawRect(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, RectShape rect) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            if (rect.getColor() == null) {
                rect.setColor(getDefaultRemoteShapeColor());
            }
            if (isAugmentedRealityFeatureActive()) {
                if (isOperatorModeEnabled()) {
                    boardView.addRemoteShape(rect);
                }
                else {
                    onRemoteShapeSet(boardView, rect);
                }
            }
            else {
                boardView.addRemoteShape(rect);
            }
        });
    }

    @Override
    public void onDrawText(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.DrawingType drawingType, TextShape text) {
        runOnUiThread(() -> {
            BoardView boardView = getBoardView();
            if (boardView == null) {
                return;
            }
            // The text's color becomes its border color, or the default remote color if none, and
            // the fill is cleared.
            Integer color = text.getColor();
            text.setBorderColor((color != null) ? color : getDefaultRemoteShapeColor());
            text.setColor(null);
            if (isAugmentedRealityFeatureActive()) {
                if (isOperatorModeEnabled()) {
                    boardView.addRemoteShape(text);
                }
                else if (text.getAnchor3D() == null) {
                    onRemoteShapeSet(boardView, text);
                }
                else {
                    boardView.addRemoteShape(text);
                }
            }
            else {
                boardView.addRemoteShape(text);
            }
        });
    }

    @Override
    public void onToggleAugmentedRealityFeature(AssistanceProtocolHandler sender,
            boolean active) {
        // On failure the peer gets a result whose error code tells a failed start apart from an
        // unsupported mode.
        Feature feature = Feature.AUGMENTED_REALITY;
        if (!toggleFeature(feature, active)) {
            // isFeatureSupported returns true for AR in this class, so the not-supported code is
            // sent only when a subclass overrides it.
            if (isFeatureSupported(feature)) {
                sender.sendARModeResult(
                        false,
                        ERROR_CODE_COMMAND_FAILED,
                        "Failed to start augmented reality."
                );
            }
            else {
                sender.sendARModeResult(
                        false,
                        ERROR_CODE_MODE_NOT_SUPPORTED_ON_CURRENT_REMOTE_CAMERA,
                        "Augmented reality not supported on current camera."
                );
            }
        }
    }

    @Override
    public void onToggleAugmentedRealityFeatureResult(AssistanceProtocolHandler sender,
            boolean successful, Error error) {
        if (successful) {
            return;
        }
        // A failed peer start matters only while AR is still active here: AR is switched off and
        // an alert explains why.
        if (isAugmentedRealityFeatureActive()) {
            Logger.logError(getLogTag(), "Peer failed to start augmented reality.", error);
            toggleFeature(Feature.AUGMENTED_REALITY, false);
            runOnUiThread(() -> {
                // A null error is treated as a failed command: code 1 shows mode not supported,
                // code 3 shows not supported on the current remote camera, any other code shows
                // the generic AR failure.
                int errorCode = (error == null) ?
                        ERROR_CODE_COMMAND_FAILED :
                        error.getCode();
                String reasonMessage;
                switch (errorCode) {
                    case ERROR_CODE_COMMAND_UNKNOWN:
                        reasonMessage = getString(R.string.
                                error_av_session_failure_reason_mode_not_supported
                        );
                        break;
                    case ERROR_CODE_MODE_NOT_SUPPORTED_ON_CURRENT_REMOTE_CAMERA:
                        reasonMessage = getString(R.string.
                                error_av_session_failure_reason_mode_not_supported_on_current_remote_camera
                        );
                        break;
                    default:
                        reasonMessage = getString(R.string.assistance_augmented_reality_failed);
                        break;
                }
                DialogManager.presentAlert(
                        getString(R.string.general_error),
                        reasonMessage,
                        null,
                        new Dialogs.Button(getString(R.string.general_ok)),
                        null,
                        Dialogs.TIMEOUT_DISABLED,
                        DialogManager.DEFAULT_ERROR_PRIORITY
                );
            });
        }
    }

    @Override
    public void onToggleBarcodeScanningFeature(AssistanceProtocolHandler sender,
            boolean active) {
        // Barcode scanning is toggled on the serial queue in arrival order.
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        getSerialQueue().addOperation(() -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf != null) {
                strongSelf.toggleFeature(Feature.BARCODE_SCANNING, active);
            }
        });
    }

    @Override
    public void onToggleFreezeFeature(AssistanceProtocolHandler sender, boolean active) {
        boolean isActive = toggleFeature(Feature.FREEZE, active);
        sender.sendFreezeResult(isActive == active);
    }

    @Override
    public void onToggleFreezeFeatureResult(AssistanceProtocolHandler sender, boolean active) {

    }

    @Override
    public void onTogglePhotoSharingFeature(AssistanceProtocolHandler sender, boolean active,
                                            String attachmentID) {
        // An activation with an attachment ID starts the download, which answers the peer itself.
        if (active && (attachmentID != null)) {
            downloadPhotoForPhotoSharing(attachmentID);
            return;
        }
        toggleFeature(Feature.PHOTO_SHARING, false);
        // A stop request reports success; an activation without an attachment ID reports failure.
        sender.sendPhotoSharingResult(!active, 0, null);
    }

    @Override
    public void onTogglePhotoSharingFeatureResult(AssistanceProtocolHandler sender,
            boolean successful, Error error) {
        if (successful) {
            return;
        }
        // Any peer failure switches photo sharing off locally, then shows an alert on the UI
        // thread.
        Logger.logError(getLogTag(), "Peer failed to start photo sharing.", error);
        toggleFeature(Feature.PHOTO_SHARING, false);
        runOnUiThread(() -> {
            // A null error counts as a download failure; code 1 shows mode not supported and every
            // other code shows the download-failed message.
            int errorCode = (error == null) ?
                    ERROR_CODE_DOWNLOAD_FAILED :
                    error.getCode();
            String reasonMessage;
            switch (errorCode) {
                case ERROR_CODE_COMMAND_UNKNOWN:
                    reasonMessage = getString(R.string.
                            error_av_session_failure_reason_mode_not_supported
                    );
                    break;
                case ERROR_CODE_DOWNLOAD_FAILED:
                default:
                    reasonMessage = getString(R.string.assistance_shared_photo_download_failed);
                    break;
            }
            DialogManager.presentAlert(
                    getString(R.string.general_error),
                    reasonMessage,
                    null,
                    new Dialogs.Button(getString(R.string.general_ok)),
                    null,
                    Dialogs.TIMEOUT_DISABLED,
                    DialogManager.DEFAULT_ERROR_PRIORITY
            );
        });
    }

    @Override
    public void onToggleScreenSharingFeature(AssistanceProtocolHandler sender, boolean active) {
        toggleFeature(Feature.SCREEN_SHARING, active);
    }

    @Override
    public void onToggleDemoMode(AssistanceProtocolHandler sender, boolean active) {
        // Demo mode changes run on the serial queue in arrival order.
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        getSerialQueue().addOperation(() -> {
            AssistanceActivity<CM> strongSelf = weakSelf.get();
            if (strongSelf != null) {
                strongSelf.setDemoModeEnabled(active);
            }
        });
    }

    @Override
    public void onSpeakingResponse(AssistanceProtocolHandler sender, boolean speaking) {
        // While the peer is speaking the HUD speech button is disabled.
        AssistanceHUDFragment hud = getHUDFragment();
        if (hud != null) {
            hud.setSpeechButtonEnabled(!speaking, null);
        }
    }

    //endregion

    //region AssistanceProtocolHandler.Observer interface implementation.

    @Override
    public void onNotificationReceived(AssistanceProtocolHandler sender, String title,
                                       String body, Uri actionURI) {
        // Notifications from the peer are handled like push notifications on the UI thread, with
        // the action URI turned into a string.
        runOnUiThread(() -> {
            AppDelegate.getInstance().handlePushNotification(
                    title,
                    body,
                    (actionURI == null) ?
                            null :
                            actionURI.toString()
            );
        });
    }

    @Override
    public void onBackgroundUpdated(AssistanceProtocolHandler sender, boolean backgrounded) {
        Logger.logDebug(getLogTag(), String.format(
                Locale.US,
                "Remote background state changed. [active = '%s']",
                backgrounded
        ));
    }

    @Override
    public void onBandwidthUpdated(AssistanceProtocolHandler sender,
            AssistanceProtocolHandler.BandwidthState bandwidthState) {
        Logger.logDebug(getLogTag(), String.format(
                Locale.US,
                "Remote bandwidth state changed. [state = '%s']",
                bandwidthState.name()
        ));
    }

    @Override
    public void onConnectionLost(AssistanceProtocolHandler sender) {
        // A lost connection is reported to the subclass as an ICE connection failure.
        reportError(getString(R.string.error_av_session_failure_reason_ice_connection_failed));
    }

    @Override
    public void onVideoRecordingUpdated(AssistanceProtocolHandler sender, boolean recording) {
        // The peer's recording state drives the video capturing indicators.
        setCapturingVideo(recording);
    }

    //endregion

    //region BackgroundStateMonitor.Observer interface implementation.

    @Override
    public void onApplicationDidChangeState(BackgroundStateMonitor sender,
            BackgroundStateMonitor.BackgroundState newState,
            BackgroundStateMonitor.BackgroundState oldState) {

    }

    @Override
    public void onApplicationDidEnterBackground(BackgroundStateMonitor sender) {
        // The peer is told whenever this app moves to the background and back.
        getProtocolHandler().sendBackground(true);
    }

    @Override
    public void onApplicationDidEnterForeground(BackgroundStateMonitor sender) {
        getProtocolHandler().sendBackground(false);
    }

    //endregion

    //region BandwidthIndicator interface implementation.

    @Override
    public void onBandwidthUpdateValue(BandwidthIndicator sender, int oldBandwidth,
            boolean adaptive) {

    }

    //endregion

    //region CoreManager.Observer interface implementation.

    @Override
    public void onReconnectingChanged(CM sender, boolean reconnecting) {
        // Core manager reconnection drives the signaling half of the reconnect alert.
        setReconnectingSignalingSocket(reconnecting);
    }

    @Override
    public void onChatRoomMessageReceived(CM sender, ChatRoomMessage message, String companyName,
            boolean linked) {

    }

    @Override
    public void onDataChannelPacket(JSONObject message) {
        // Packets can wrap the real message as a JSON string under "msg", which is parsed first; a
        // malformed wrapper drops the packet. Only "command" messages with a subtype and a value
        // reach the protocol handler.
        if (message.has("msg")) {
            try {
                message = new JSONObject(JSON.getString(message, "msg"));
            } catch (JSONException e) {
                return;
            }
        }
        String type = JSON.optString(message, "type");
        if ((type == null) || (!type.equals("command"))) {
            return;
        }
        String command = JSON.optString(message, "subtype");
        if (command == null) {
            return;
        }
        Object value;
        // Operator mode prefers "action" and falls back to "value"; the client prefers "value" and
        // falls back to "action".
        if (isOperatorModeEnabled()) {
            value = JSON.opt(message, "action", JSON.opt(message, "value", null));
        }
        else {
            value = JSON.opt(message, "value", JSON.opt(message, "action", null));
        }
        if (value == null) {
            return;
        }
        getProtocolHandler().handleCommand(command, value.toString());
    }

    //endregion

    //region PeerConnectionClient.PeerConnectionEvents interface implementation

    @Override
    public void onLocalDescription(SessionDescription sdp) {

    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {

    }

    @Override
    public void onIceDisconnected() {

    }

    @Override
    public void onIceConnected() {
        // On see-through smartglasses, ICE connection starts the countdown after which the docked
        // preview may be seen through.
        if (AppGlobals.SMARTGLASSES_SEETHROUGH_MODE_ACTIVE) {
            runOnUiThread(this::resetSeethroughTimer);
        }
    }


    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    @Override
    public void onPeerConnectionError(String description) {

    }

    @Override
    public void onPeerConnectionToggleVideoSource(boolean value) {

    }

    @Override
    public JSONObject onPeerConnectionGetBandwidthParameters() {
        return null;
    }

    @Override
    public void onPerformingHandshakeChanged(boolean isPerforming) {
        // A running handshake drives the WebRTC half of the reconnect alert.
        setReconnectingWebRTCSocket(isPerforming);
    }

    @Override
    public void onPerformingFirstHandshakeChanged(boolean isPerforming) {
        // Once the first handshake is over, the HUD alert switches to the reconnection-in-progress
        // message for later handshakes.
        if (isPerforming) {
            return;
        }
        runOnUiThread(() -> {
            AssistanceHUDFragment hud = getHUDFragment();
            if (hud != null) {
                hud.setReconnectingSocketsAlertMessage(R.string.reconnection_in_progress);
            }
        });
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        Logger.logInfo(getLogTag(), String.format(
                Locale.US,
                "WebRTC signaling state changed. [newState = '%s']",
                newState.toString()
        ));
        // Each time signaling becomes stable the local capabilities are sent again, so a
        // renegotiated connection also receives them.
        if (newState != PeerConnection.SignalingState.STABLE) {
            return;
        }
        getProtocolHandler().sendCapabilities(getCapabilities().getLocalCapabilities());
    }

    //endregion

    //region PercentFrameLayout.Observer interface implementation.

    @Override
    public void onLayout(PercentFrameLayout sender, boolean changed, int left, int top, int right, int bottom) {
        // A new wrapper layout moves the preview, so the board paddings are recomputed on the UI
        // thread.
        runOnUiThread(this::updateBoardViewPaddings);
    }

    //endregion

    @Override
    public void onRemoteCommand(String subtype, String action) {
        // Remote commands with an empty subtype or action are dropped.
        if (!Strings.isNullOrEmptyString(subtype) && !Strings.isNullOrEmptyString(action)) {
            getProtocolHandler().handleCommand(subtype, action);
        }
    }

    @Override
    public void onRemoteMeetingStarted(String meetingID) {
        getMeetingHandler().onMeetingStarted(meetingID);
    }

    @Override
    public void onRemoteMeetingStopped() {
        getMeetingHandler().onMeetingStopped();
    }

    //region ZoomListener interface implementation.

    @Override
    public void onZoomChanged() {
        // Zoom changes move the photo content, so the board paddings follow it.
        runOnUiThread(this::updateBoardViewPaddings);
    }

    //endregion

    protected void showShapes() {
        BoardView boardView = getBoardView();
        if (boardView != null) {
            boardView.showShapes();
        }
    }

    protected void updateBarcodeScannerFragmentContainerVisibility() {
        ViewGroup container = getBarcodeScannerFragmentContainer();
        if (container != null) {
            container.setVisibility(isBarcodeScannerFragmentContainerHidden() ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sizes and pads the board so its drawing area covers the visible content: the zoomable photo
     * during photo sharing or saving, otherwise the docked preview. With no feature active, the
     * area is widened past the preview to the video's aspect ratio. Negative offsets then become
     * translations, and sides still inside the parent stretch to it.
     */
    protected void updateBoardViewPaddings() {
        boolean isRemoteFeatureActive = isPhotoSharingFeatureActive() || isSavingPhotoSharingPreview();
        BoardView boardView = getBoardView();
        if (boardView == null) {
            return;
        }
        int width;
        int height;
        int left;
        int right;
        int bottom;
        int top;
        if (isRemoteFeatureActive) {
            ZoomableLayout zoomableLayout = getZoomableViewContainer();
            if (zoomableLayout == null) {
                return;
            }
            Geometry.Rect contentRect = zoomableLayout.getContentRect();
            Geometry.Point point = contentRect.getOrigin();
            Geometry.Size size = contentRect.getSize();
            float x = point.getX();
            float y = point.getY();
            float w = size.getWidth();
            float h = size.getHeight();
            width = Math.round(w);
            height = Math.round(h);
            // Paddings are the gaps between the photo's content rectangle and the container's
            // edges, rounded to pixels.
            bottom = Math.round(zoomableLayout.getBottom() - (y + h));
            left = Math.round(x);
            right = Math.round(zoomableLayout.getRight() - (x + w));
            top = Math.round(y);
        }
        else {
            ViewGroup previewContainer = getDockedPreviewContainer();
            View preview = getDockedPreview();
            if ((previewContainer == null) || (preview == null)) {
                return;
            }
            width = preview.getWidth();
            height = preview.getHeight();
            bottom = previewContainer.getBottom() - preview.getBottom();
            left = preview.getLeft();
            right = previewContainer.getRight() - preview.getRight();
            top = preview.getTop();
            // Only with no feature active and a laid-out preview is the board extended to the
            // video's aspect ratio.
            if ((getActiveFeature() == Feature.NONE) && (width != 0) && (height != 0)) {
                float videoSAR = getVideoSAR();
                // With no frame ratio yet, the update is retried after 500 ms while the activity
                // is started.
                if (Float.isNaN(videoSAR)) {
                    if (isActivityStarted()) {
                        Logger.logWarning(
                                getLogTag(),
                                "Failed to update board view paddings: frame ratio is 'NaN'; " +
                                        "retrying after some time."
                        );
                        runOnUiThread(this::updateBoardViewPaddings, 500L);
                    }
                    return;
                }
                // Example of the first branch: a 1000x500 preview and ratio 1.5 give 2 > 1.5, so
                // realHeight is 667, the overflow is 167, 84 is taken from the top and 83 from the
                // bottom, and height becomes 667.
                int result = Float.compare((float)width / height, videoSAR);
                if (result > 0) {
                    int realHeight = Math.round(width / videoSAR);
                    Logger.logDebug(getLogTag(), String.format(Locale.US,
                            "Adjusting board view height due to vertical overflow. " +
                                    "[visibleHeight = '%s'; realHeight = '%s']",
                            height, realHeight));
                    int overflowHeight = realHeight - height;
                    int paddingAddedToTop = Math.round(overflowHeight / 2f);
                    top -= paddingAddedToTop;
                    bottom -= overflowHeight - paddingAddedToTop;
                    height = realHeight;
                }
                else if (result < 0) {
                    // Example: a 600x800 preview and ratio 1.0 give 0.75 < 1, so realWidth is 800,
                    // the overflow is 200, and 100 is taken from each side.
                    int realWidth = Math.round(height * videoSAR);
                    Logger.logDebug(getLogTag(), String.format(Locale.US,
                            "Adjusting board view width due to horizontal overflow. " +
                                    "[visibleWidth = '%s'; realWidth = '%s']",
                            width, realWidth));
                    int overflowWidth = realWidth - width;
                    int paddingAddedToLeft = Math.round(overflowWidth / 2f);
                    left -= paddingAddedToLeft;
                    right -= overflowWidth - paddingAddedToLeft;
                    width = realWidth;
                }
            }
        }
        float translationX = 0;
        float translationY = 0;
        // A negative left or top becomes a translation and is moved onto the opposite side. In the
        // 1000x500 example, top -84 gives translationY -84 and bottom -83 - 84 = -167.
        if (left < 0) {
            right += left;
            translationX = left;
            left = 0;
        }
        if (top < 0) {
            bottom += top;
            translationY = top;
            top = 0;
        }
        // A right or bottom still non-negative lets the board match its parent on that axis with
        // the paddings bounding the drawing. Only an overflow past the far edge, clamped to 0
        // here, keeps the computed size, as the 667 height in the example.
        if (right < 0) {
            right = 0;
        }
        else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (bottom < 0) {
            bottom = 0;
        }
        else {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Layout params are replaced only when missing or changed, to avoid needless relayouts.
        ViewGroup.LayoutParams params = boardView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        else if ((params.width != width) || (params.height != height)) {
            params.width = width;
            params.height = height;
        }
        else {
            params = null;
        }
        if (params != null) {
            boardView.setLayoutParams(params);
        }
        boardView.setTranslationX(translationX);
        boardView.setTranslationY(translationY);
        boardView.setPadding(left, top, right, bottom);
    }

    protected void updateBoardViewVisibility() {
        BoardView boardView = getBoardView();
        if (boardView != null) {
            // The board stays visible during photo sharing even when marked hidden.
            boardView.setVisibility((isBoardViewHidden() &&
                    (getActiveFeature() != Feature.PHOTO_SHARING)) ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * On see-through smartglasses the preview also hides while see-through is allowed, no feature
     * is active and no live pointer is shown. The wrapper and the preview get the same visibility.
     */
    protected void updateDockedPreviewVisibility() {
        boolean dockedPreviewHidden = isDockedPreviewHidden();
        if (!dockedPreviewHidden) {
            if (AppGlobals.SMARTGLASSES_SEETHROUGH_MODE_ACTIVE) {
                BoardView boardView = getBoardView();
                dockedPreviewHidden = shouldSeeThroughDockedPreview() &&
                        (getActiveFeature() == Feature.NONE) &&
                        ((boardView == null) || (!boardView.isLivePointerActive()));
            }
        }
        int visibility = dockedPreviewHidden ? View.GONE : View.VISIBLE;
        PercentFrameLayout wrapper = getDockedPreviewWrapper();
        if (wrapper != null) {
            wrapper.setVisibility(visibility);
        }
        View preview = getDockedPreview();
        if (preview != null) {
            preview.setVisibility(visibility);
        }
    }

    protected void updateVideoCapturingIndicatorsViewVisibility() {
        View view = getVideoCapturingIndicatorsView();
        if (view != null) {
            // The take-picture indicator takes precedence: while it shows, the video capturing
            // indicator is hidden.
            view.setVisibility(isVideoCapturingIndicatorsViewHidden() ||
                    (!isTakePictureIndicatorsViewHidden()) ?
                    View.GONE : View.VISIBLE);
        }
    }

    protected void updateTakePictureIndicatorsViewVisibility() {
        View view = getTakePictureIndicatorsView();
        if (view != null) {
            view.setVisibility(isTakePictureIndicatorsViewHidden() ?
                    View.GONE : View.VISIBLE);
        }
    }

    protected void updateLocalPreviewVisibility() {
        SurfaceView surfaceView = getLocalPreview();
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateReconnectingSocketsToastVisibility() {
        AssistanceHUDFragment hudFragment = getHUDFragment();
        if (hudFragment != null) {
            // The alert shows while either the signaling or the WebRTC side is reconnecting.
            hudFragment.setReconnectingSocketsAlertVisible(isReconnectingSignalingSocket() ||
                    isReconnectingWebRTCSocket());
        }
    }

    /**
     * Permissions checked in onCreate; if any one is not granted the activity is cancelled unless
     * screen recording is active.
     */
    private static final String[] MANDATORY_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PHOTO_GALLERY_REQUEST_CODE) {
            // request code is not related to importing photo from the gallery
            return;
        }
        // The wake lock taken for the gallery pick is released before the import starts.
        disableWakeLock();
        importPhotoFromGalleryForPhotoSharing(resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // InputManager is told before super.onCreate runs.
        InputManager.onActivityCreate(this);
        super.onCreate(savedInstanceState);

        AudioRouter.register(this);
        registerLifetimeListeners();

        // Without valid extras the activity finishes before any window or layout setup.
        if (!readIntentExtras()) {
            cancelActivity();
            return;
        }
        updateRequestedInterfaceOrientation();
        prepareWindow();
        setContentView(R.layout.assistance_activity);
        prepareCapabilities();
        List<String> mandatoryPermissions = Arrays.asList(MANDATORY_PERMISSIONS);
        WeakReference<AssistanceActivity<CM>> weakSelf = new WeakReference<>(this);
        // Each mandatory permission must be granted; a missing result counts as denied. The first
        // denial calls onPermissionsDenied and stops the check, and only when all are granted is
        // onPermissionsGranted called, on the UI thread.
        AppPermissions.requestPermissionsIfNotGrantedYet(this, null, mandatoryPermissions,
                (permissionResults) -> {
                    AssistanceActivity<CM> strongSelf = weakSelf.get();
                    if (strongSelf == null) {
                        return;
                    }
                    strongSelf.runOnUiThread(() -> {
                        for (String permissionName : mandatoryPermissions) {
                            boolean permissionResult = Utilities.replaceIfNull(
                                    permissionResults.get(permissionName), false
                            );
                            if (permissionResult) {
                                continue;
                            }
                            Logger.logWarning(strongSelf.getLogTag(), String.format(
                                    Locale.US,
                                    "%s: permission not granted.",
                                    permissionName
                            ));
                            strongSelf.onPermissionsDenied();
                            return;
                        }
                        strongSelf.onPermissionsGranted();
                    });
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Teardown order: wake lock, zoom observer, elapsed-time timer, EGL base, then the
        // observers and audio routing registered in onCreate.
        disableWakeLock();
        ZoomableLayout container = getZoomableViewContainer();
        if (container != null) {
            container.removeObserver(this);
        }
        setElapsedTimeTimer(null);
        destroyEGLBase();
        unregisterLifetimeListeners();
        AudioRouter.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InputManager.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The translating dialog is closed on each resume.
        super.onResume();
        InputManager.onActivityResume(this);
        closeTranslatingDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        InputManager.onActivityStart(this);
        // The flag is cleared before connecting so later onStart calls do not connect again.
        if (shouldConnectRTCClientOnStart()) {
            setShouldConnectRTCClientOnStart(false);
            connectRTCClient();
        }
    }

    @Override
    protected void onStop() {
        // An AR or freeze feature still running when the activity stops is switched off and the
        // peer is told; freeze also records its pending reply.
        Feature activeFeature = getActiveFeature();
        if ((activeFeature == Feature.AUGMENTED_REALITY) && toggleFeature(activeFeature, false)) {
            getProtocolHandler().sendARMode(false);
        }
        else if ((activeFeature == Feature.FREEZE) && toggleFeature(activeFeature, false)) {
            setExpectedFreezeResult(false);
            setWaitingFreezeResult(true);
            getProtocolHandler().sendFreeze(false);
        }
        InputManager.onActivityStop(this);
        super.onStop();
    }

    protected void findViews() {
        // The zoomable container is observed for zoom changes, which update the board paddings;
        // onDestroy removes the observer.
        ZoomableLayout zoomableViewContainer = (ZoomableLayout)findViewById(R.id.zoomable_view_container);
        if (zoomableViewContainer != null) {
            zoomableViewContainer.addObserver(this);
        }
        setBarcodeScannerFragmentContainer((ViewGroup)findViewById(R.id.barcode_scanner_fragment_container));
        setBoardView((BoardView)findViewById(R.id.board_view));
        setDockedPreviewContainer((ViewGroup)findViewById(R.id.docked_preview_container));
        setDockedPreviewWrapper((PercentFrameLayout)findViewById(R.id.docked_preview_wrapper));
        setHUDFragmentContainer((FrameLayout)findViewById(R.id.hud_fragment_container));
        setTakePictureIndicatorsView(findViewById(R.id.take_picture_indicators));
        setVideoCapturingIndicatorsView(findViewById(R.id.video_capturing_indicators));
        setView(findViewById(R.id.view));
        setZoomableViewContainer(zoomableViewContainer);
    }

    /**
     * Moves the docked preview into the wrapper behind other surfaces, after applying the scaling
     * for the current feature. Does nothing until both the wrapper and the preview exist.
     */
    protected void installDockedPreview() {
        PercentFrameLayout wrapper = getDockedPreviewWrapper();
        if (wrapper == null) {
            return;
        }
        View preview = getDockedPreview();
        if (preview == null) {
            return;
        }
        if (preview instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer)preview).setZOrderOnTop(false);
        }
        updateDockedPreviewScalingType();
        Views.removeViewFromParent(preview);
        wrapper.addView(preview);
        updateDockedPreviewVisibility();
    }

    protected void installFloatingPreview() {
        View preview = getFloatingPreview();
        if (preview != null) {
            ViewGroup.LayoutParams params = preview.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                preview.setLayoutParams(params);
            }
            else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                preview.requestLayout();
            }
            // The floating surface is drawn on top so it stays visible above the docked surface.
            if (preview instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer)preview).setZOrderOnTop(true);
            }
        }
        // The HUD always receives the current floating preview, which may be null.
        AssistanceHUDFragment hud = getHUDFragment();
        if (hud != null) {
            hud.setStreamPreview(preview);
        }
        if (preview != null) {
            preview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onContentViewSet() {
        // Runs once the layout exists: finds the views, creates the remote preview, places the
        // previews and applies every stored visibility flag.
        findViews();
        preparePreviews();
        updatePreviewsLocation();
        updateBarcodeScannerFragmentContainerVisibility();
        updateBoardViewVisibility();
        updateDockedPreviewVisibility();
        updateTakePictureIndicatorsViewVisibility();
        updateVideoCapturingIndicatorsViewVisibility();
        updateLocalPreviewVisibility();
        updateZoomableViewVisibility();
    }

    /**
     * Freeze and screen sharing fit the wrapper to the video's aspect ratio inside the container;
     * other features fill it. Example: ratio 1.778 in a 1000x1000 container gives height 56, width
     * 100, left margin 0 and top margin 22, passed as (0, 22, 100, 56).
     */
    protected void updateDockedPreviewScalingType() {
        PercentFrameLayout wrapper = getDockedPreviewWrapper();
        if (wrapper == null) {
            return;
        }
        boolean fitToVideo = isFreezeFeatureActive() || isScreenSharingFeatureActive();
        if (fitToVideo) {
            float ratio = getVideoSAR() / ((float)wrapper.getWidth() / wrapper.getHeight());
            float heightPercentage = (ratio < 1) ? 100 : (100.f / ratio);
            int heightPercentageInt = (int)heightPercentage;
            float widthPercentage = (ratio < 1) ? 100.f * ratio : 100;
            int widthPercentageInt = (int)widthPercentage;
            int marginLeft = 50 - (widthPercentageInt / 2);
            int marginTop = 50 - (heightPercentageInt /2);
            wrapper.setPosition(marginLeft, marginTop, widthPercentageInt, heightPercentageInt);
        }
        else {
            wrapper.setPosition(0, 0, 100, 100);
        }
        wrapper.forceLayout();
        wrapper.requestLayout();
    }

    /**
     * Puts the local preview in the docked container and the remote one floating, or the other way
     * round, as the subclass decides; the setters skip views already in place.
     */
    protected void updatePreviewsLocation() {
        SurfaceView localPreview = getLocalPreview();
        SurfaceView remotePreview = (SurfaceView)getRemotePreview();
        SurfaceView dockedPreview = shouldDisplayLocalPreviewInDockedContainer() ?
                localPreview : remotePreview;
        SurfaceView floatingPreview = shouldDisplayLocalPreviewInDockedContainer() ?
                remotePreview : localPreview;
        setDockedPreview(dockedPreview);
        setFloatingPreview(floatingPreview);
    }

    @Override
    public void onResult(BarCodeScannerFragment sender, Result result) {

    }

    /**
     * A denied permission cancels the session unless a screen recording is active.
     */
    public void onPermissionsDenied() {
        if (!isScreenRecordActive()) {
            cancelActivity();
        }
    }

    /**
     * With every permission granted the location manager can be created.
     */
    public void onPermissionsGranted() {
        prepareLocationManager();
    }

    /**
     * Fragment tags used to find, replace and dismiss the recognized-text and translating dialogs.
     */
    private final static String recognizedTag = "RecognizedDialog";
    private final static String translatingTag = "TranslatingDialog";

    /**
     * With the microphone permission the recognition toggles at once; without it the permission is
     * requested and the toggle resumes in onRequestPermissionsResult.
     */
    private void onRecognizeClick() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {

            toggleVoiceRecognition();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    TTS_PERMISSIONS_REQUEST
            );
        }
    }

    /**
     * Starting recognition tells the peer this side is speaking and mutes the call microphone;
     * stopping unmutes it. The state is read before the toggle, so isRecognitionRunning describes
     * the state being left.
     */
    private void toggleVoiceRecognition() {
        boolean isRecognitionRunning = PeerConnectionClient
                .getSharedInstance().isRecognitionRunning();
        if (!isRecognitionRunning) {
            sendSpeaking(true);
        }
        setMicrophoneActive(isRecognitionRunning);
        PeerConnectionClient
                .getSharedInstance()
                .toggleVoiceRecognition();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results also go to AppPermissions, which serves the mandatory permission request made in
        // onCreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case TTS_PERMISSIONS_REQUEST:
                // A granted microphone permission resumes the voice recognition toggle; a denial
                // shows a toast.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    toggleVoiceRecognition();
                }
                else {
                    Toast.makeText(this,
                            R.string.microphone_permission_required,
                            Toast.LENGTH_LONG)
                            .show();
                }
        }
    }

    //region AssistanceRecognizedDialogFragment.Delegate interface implementation.

    @Override
    public void onReplyButtonTapped(AssistanceRecognizedDialogFragment sender, String message) {
        AssistanceHUDFragment hud = getHUDFragment();
        if (hud == null) {
            return;
        }
        // Replies are spoken only when the recognizer reports a language and the HUD has nothing
        // to replay; the language is cut to its first two characters, so "en-US" becomes "en".
        String lang = PeerConnectionClient.getSharedInstance().getLangFromRecognizer();
        if (lang != null) {
            if (!hud.replay()) {
                lang = lang.substring(0,2);
                hud.play(lang, message);
            }
        }
    }

    @Override
    public void onSendChatMessage(AssistanceRecognizedDialogFragment sender, String message) {
        sendChatMessage(message);
    }

    @Override
    public void onSendSpeaking(AssistanceRecognizedDialogFragment sender, boolean silence) {
        // The speaking flag from the dialog is forwarded to the peer unchanged.
        sendSpeaking(silence);
    }

    //endregion

    //region MeetingHandler.MeetingInterface implementation

    @Override
    public void onMeetingError(Throwable t) {
        Logger.logInfo(getLogTag(), "Meeting error.", t);
    }

    @Override
    public void onMeetingStarted(String meetingID) {
        Logger.logInfo(getLogTag(), "Meeting started: " + meetingID);
    }

    @Override
    public void onMeetingStarting() {
        Logger.logInfo(getLogTag(), "Meeting starting ...");
    }

    @Override
    public void onMeetingStartingFailed() {
        Logger.logInfo(getLogTag(), "Meeting stopping.");
    }

    @Override
    public void onMeetingStopping() {
        Logger.logInfo(getLogTag(), "Meeting stopping.");
    }

    @Override
    public void onMeetingStoppingFailed() {
        Logger.logInfo(getLogTag(), "Unable to stop Meeting");
    }

    //endregion

    //region Toast

    protected boolean isToastContainerHidden() {
        return _toastContainerHidden;
    }
    protected void setToastContainerHidden(boolean hidden) {
        if (_toastContainerHidden == hidden) {
            return;
        }
        _toastContainerHidden = hidden;
        // Visibility is applied on the UI thread because this setter can be called from any
        // thread.
        runOnUiThread(this::updateToastContainerVisibility);
    }

    protected View getToastContainer() {
        return _toastContainer;
    }

    protected TextView getToastLabel() {
        return _toastLabel;
    }

    /**
     * Set on first use to the main queue.
     */
    protected OperationQueue getToastQueue() {
        if (_toastQueue == null) {
            synchronized (this) {
                if (_toastQueue == null) {
                    _toastQueue = OperationQueue.getMainQueue();
                }
            }
        }
        return _toastQueue;
    }

    //endregion

    private boolean mActivityIndicatorViewHidden = true;
    protected ActivityIndicatorView getActivityIndicatorView() {
        return _activityIndicatorView;
    }

    protected void setActivityIndicatorView(ActivityIndicatorView view) {
        _activityIndicatorView = view;
    }

    public boolean isActivityIndicatorViewHidden() {
        return mActivityIndicatorViewHidden;
    }

    /**
     * Repeats are ignored, so a new text passed while the indicator is already shown is not
     * applied.
     */
    public void setActivityIndicatorViewHidden(boolean activityIndicatorViewHidden, String text) {
        if (mActivityIndicatorViewHidden == activityIndicatorViewHidden)
            return;
        mActivityIndicatorViewHidden = activityIndicatorViewHidden;
        updateActivityIndicatorViewVisibility(text);
    }

    protected float getCaptureZoomFactorPercentage() {
        return _captureZoomFactorPercentage;
    }
    /**
     * The percentage is clamped to 0 to 1 before comparing, so 1.3 becomes 1.0 and -0.2 becomes 0;
     * the subclass applies it to the camera only when the clamped value changed.
     */
    protected void setCaptureZoomFactorPercentage(float percentage) {
        float factor = Math.min(Math.max(percentage, 0.f), 1.f);
        if (_captureZoomFactorPercentage == factor) {
            return;
        }
        Logger.logDebug(getLogTag(), "Setting capture zoom factor percentage to '" + factor + "'.");
        _captureZoomFactorPercentage = factor;
        updateCaptureZoomFactor();
    }
}
