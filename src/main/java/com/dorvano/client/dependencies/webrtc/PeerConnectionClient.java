package com.dorvano.client.dependencies.webrtc;

import android.content.Context;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import callbacks.IndexedTask;
import com.dorvano.assistance.AssistanceOptions;
import com.dorvano.assistance.MeetingStatsListener;
import com.dorvano.assistance.RtcSettings;
import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.client.utilities.GoogleVoiceRecognizer;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.AudioComponent;
import com.dorvano.video.InputManager;
import com.dorvano.video.NativeVideoCapturer;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;
import app.dispatch.CallbackRouter;
import app.dispatch.DeferredAction;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import utils.BackgroundExecutor;
import helpers.DeviceModel;
import utils.JsonUtils;
import app.rtc.core.PeerConfig;
import com.dorvano.client.utilities.AppRTCClient;
import runners.IndexedRunnable;

import android.app.Application;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaSource;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Peer connection client implementation.
 * <p>
 * Most work is serialized on a single-thread executor.
 */
public final class PeerConnectionClient extends AudioComponent {
    private static final String AUDIO_TRACK_ID = "AudioTrack";
    /**
     * The four audio-processing constraint keys below are added with the value false only when
     * settings.noAudioProcessing is set in setupLocalAudioSender; otherwise the audio source gets
     * empty constraints.
     */
    private static final String ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String HIGHPASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    public static final String VIDEO_MEDIA_TYPE = "video";
    private static final String VIDEO_TRACK_ID = "VideoTrack";
    private static final String DTLS_SRTP_CONSTRAINT = "DtlsSrtpKeyAgreement";
    /**
     * These three fmtp keys are appended for video codecs by setStartBitrate, each carrying its
     * kbps value exactly as passed in, without conversion.
     */
    private static final String START_BITRATE_PARAM = "x-google-start-bitrate";
    private static final String MIN_BITRATE_PARAM = "x-google-min-bitrate";
    private static final String MAX_BITRATE_PARAM = "x-google-max-bitrate";
    /**
     * Converts kbps to bps for the audio maxaveragebitrate value only: a start bitrate of 32 is
     * written as maxaveragebitrate=32000, while the video keys keep the kbps number.
     */
    private static final int BITRATE_KBPS_MULTIPLIER = 1000;
    /**
     * Name of the app-private directory, obtained through Context.getDir, that setupRtcEventLog
     * writes its event log files into.
     */
    private static final String RTC_EVENT_LOG_DIR = "rtc_event_log";
    private static final String LOG_TAG = "PeerConnectionClient";
    /**
     * Both local tracks are added to the connection with this same stream id in addTrack.
     */
    private static final String STREAM_ID = "Stream";
    private static final String VP8_CODEC = "VP8";
    private static final String VP9_CODEC = "VP9";
    private static final String H264_CODEC = "H264";
    /**
     * Values of settings.videoCodec that getPreferredVideoCodec maps to plain H264; the
     * high-profile value also switches the hardware encoder factory to H264 High Profile.
     */
    private static final String H264_BASELINE_PROFILE = "H264 Baseline";
    private static final String H264_HIGH_PROFILE = "H264 High";
    /**
     * Codec names are put as written into the rtpmap regexes of preferCodec and setStartBitrate,
     * and those matches are case-sensitive.
     */
    private static final String OPUS_CODEC = "opus";
    private static final String ISAC_CODEC = "ISAC";
    private static final String MAX_AVERAGE_BITRATE_PARAM = "maxaveragebitrate";
    /**
     * The constructor concatenates field trials in this order: FlexFEC only when enabled in
     * settings, INTEL_VP8_FIELD_TRIAL every time, minimized resampling when disableWebRtcAgc is
     * set, and settings.fieldTrials last.
     */
    private static final String FLEXFEC_FIELD_TRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String INTEL_VP8_FIELD_TRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String MINIMIZE_RESAMPLING_FIELD_TRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    /**
     * Static and single-threaded: every client instance, the two audio file controllers and all
     * posted tasks share this one thread, so tasks run one at a time in submission order, across
     * instances too.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Fixed at construction; the context-based constructor passes settings.videoEnabled here.
     */
    protected final boolean captureEnabled;
    private MeetingStatsListener eventListener;
    private final RtcSettings settings;
    /**
     * True when settings.audioCodec equals ISAC in any letter case; processSessionDescription then
     * moves the ISAC payload types to the front of the remote audio m-line.
     */
    private final boolean isacPreferred;
    /**
     * Shared by createOffer and createAnswer; both mandatory entries ask to receive audio and
     * video even when no local track of that kind has been added.
     */
    private final MediaConstraints mediaConstraints;
    /**
     * Remote streams in arrival order; updateRemoteVideoTrack scans them front to back and shows
     * the first video track it finds.
     */
    private final List<MediaStream> mediaStreams = new ArrayList<>();
    /**
     * Sinks for the remote video track: initializePeerConnection replaces the whole list,
     * setRemoteVideoTrack moves them from the old track to the new one, and closePeerConnection
     * empties it.
     */
    private final List<VideoSink> videoSinks = new ArrayList<>();
    /**
     * These SDP observers are built once per client and reused for every offer, answer and
     * setRemoteDescription call rather than created per call.
     */
    private final AnswerObserverPlaceholder answerObserver = new AnswerObserverPlaceholder(this);
    private final OfferObserverPlaceholder offerObserver = new OfferObserverPlaceholder(this);
    /**
     * The fields typed AnswerLocalSdpObserver and OfferLocalSdpObserver are handed out through
     * getStatsObserver and getConnectionObserver.
     */
    private final AnswerLocalSdpObserver statsObserver = new AnswerLocalSdpObserver(this);
    private final OfferLocalSdpObserver connectionObserver = new OfferLocalSdpObserver(this);
    private final RemoteAnswerSdpObserver answerSdpObserver = new RemoteAnswerSdpObserver(this);
    private final RemoteOfferSdpObserver offerSdpObserver = new RemoteOfferSdpObserver(this);
    /**
     * Passed as the connection's observer in createPeerConnection, and also wrapped in a
     * ChatPhotoBlock on the background executor when a client is built and again when it is
     * closed.
     */
    private final HandshakeObserver handshakeObserver;
    private final EglBase eglBase;
    /**
     * Read under the client's monitor by setupLocalStream and tearDownPeerConnectionFactory;
     * enableLocalAudio, itself synchronized, only ever sets it to true.
     */
    private boolean localAudioEnabled;
    private VideoSink videoSink;
    private PeerConnectionFactory peerConnectionFactory;
    private PeerConnection peerConnection;
    private AudioSource localAudioSource;
    private AudioTrack localAudioTrack;
    private VideoSource localVideoSource;
    private RtpSender localVideoSender;
    private RtpSender localAudioSender;
    /**
     * Created per video sender in setupLocalVideoSender and disposed in tearDownLocalVideoSender;
     * pause and resume only stop and restart capture on it.
     */
    private NativeVideoCapturer videoCapturer;
    /**
     * Guarded by the client's monitor; true only between pauseVideoCapture and resumeVideoCapture,
     * and cleared when the capturer is torn down so a new capturer starts unpaused.
     */
    private boolean videoCapturerPaused;
    /**
     * Supplies ICE servers to createPeerConnection and, through isEnabled, decides isOfferer;
     * initializePeerConnection stores it before creating the connection.
     */
    private PeerConfig rtcConfigProvider;
    /**
     * These flags start true; localAudioActive, localVideoActive and remoteVideoActive are applied
     * with setEnabled when the matching track is created or attached, so a change made before the
     * track exists still takes effect later.
     */
    private boolean localAudioActive = true;
    private boolean localVideoActive = true;
    private boolean remoteAudioActive = true;
    private boolean remoteVideoActive = true;
    private RtcEventLogWriter rtcEventLog;
    private boolean localVideoEnabled;
    /**
     * preferredFormat is the size and rate asked for; captureFormat is what the capturer runs at,
     * derived by calculateCaptureFormat from the input manager's frame size, and it stays 0x0 at 0
     * fps until first computed.
     */
    private VideoCaptureFormat preferredFormat;
    private VideoCaptureFormat captureFormat;
    /**
     * Cached result of isLandscapeOrientation; updateOrientation recomputes the capture format
     * only when this value flips.
     */
    private boolean isLandscape;
    /**
     * At most one Timer: startStatsTimer and enableStatsEvents each create it only when null, and
     * closePeerConnection or enableStatsEvents(false) cancel it.
     */
    private Timer statsTimer = null;
    private DataChannel dataChannel;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    /**
     * Set once by reportError; while true, offers, answers, remote descriptions, ICE candidates
     * and stats requests are refused. reset and createPeerConnectionFactory2 clear it.
     */
    private boolean hasError;
    // Remote candidates are queued here until the remote description has been applied.
    private List<IceCandidate> pendingIceCandidates;
    /**
     * True after createOffer starts an offer; false after createAnswer or after a new connection
     * is created.
     */
    private boolean creatingOffer;
    private SessionDescription remoteDescription;
    /**
     * These two are true only while setupLocalStream, or the local-stream part of
     * tearDownPeerConnectionFactory, runs; they are exposed through isSettingUpLocalStream and
     * isTearingDownLocalStream.
     */
    private boolean settingUpLocalStream;
    private boolean tearingDownLocalStream;
    /**
     * Volatile because it is set from caller threads and read on each processAudioSamples call;
     * that method copies it into a local first, so one call uses one sink even if it is replaced
     * meanwhile.
     */
    private volatile VideoFrameListener audioSink;
    /**
     * Read per call in processAudioSamples: when false the sink gets level 0 and flag false and
     * the native processing step is skipped.
     */
    private volatile boolean audioProcessingEnabled;
    /**
     * At most one pending completion: applyRemoteDescription fails any older one before storing a
     * new one, and completePendingSetRemote settles and clears it.
     */
    private Blocks.SimpleCompletion pendingSetRemoteCompletion;
    /**
     * Read and written only through the synchronized static accessors setInstance and
     * getSharedInstance.
     */
    private static PeerConnectionClient sharedInstance;
    /**
     * Non-null only with the context-based constructor; where present, reportError,
     * requestStatsWithCheck and processSessionDescription use it instead of eventListener.
     */
    private PeerConnectionEvents events;
    private GoogleVoiceRecognizer voiceRecognizer;
    private Context appContext;
    /**
     * Taken from PeerConnectionParameters.saveInputAudioToFile; gates starting and stopping both
     * file controllers but not reading or resetting their files.
     */
    private boolean saveAudioToFile;
    /**
     * Both controllers get the shared executor; recordedAudioController receives every 16-bit
     * buffer from processAudioSamples, and playedAudioController is registered as the audio device
     * module's audio-ready callback.
     */
    private final SamplesAudioToFileController recordedAudioController = new SamplesAudioToFileController(executor);
    private final PlayedAudioToFileController playedAudioController = new PlayedAudioToFileController(executor);
    // Set once ICE has connected the call.
    private volatile boolean connected;

    /**
     * Captures settings and derived flags on the caller's thread, then queues a DeferredAction
     * with the preferred format, log tag and field-trial string on the shared executor, so every
     * task this client posts later runs after it. The activity also serves as the
     * MeetingStatsListener.
     */
    public PeerConnectionClient(EglBase eglBase, RtcSettings rtcSettings, CallActivity activity, boolean tryCaptureEnabled) {
        this.eglBase = eglBase;
        this.eventListener = activity;
        this.settings = rtcSettings;
        captureEnabled = tryCaptureEnabled;
        localAudioEnabled = settings.audioEnabled;
        localVideoEnabled = settings.videoEnabled;
        mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        isacPreferred = ISAC_CODEC.equalsIgnoreCase(settings.audioCodec);
        preferredFormat = new VideoCaptureFormat(settings.videoWidth, settings.videoHeight, settings.videoFps);
        captureFormat = new VideoCaptureFormat(0, 0, 0);
        isLandscape = isLandscapeOrientation();
        handshakeObserver = new HandshakeObserver(this);
        LogTagSupplier tag = getLogTag();
        Logger2.debug(tag, "Preferred video codec: " + PeerConnectionClient.getPreferredVideoCodec(rtcSettings));
        // Example: with FlexFEC on and disableWebRtcAgc off, the final string is the FlexFEC
        // trial, then INTEL_VP8_FIELD_TRIAL, then settings.fieldTrials unchanged; no separator is
        // inserted, so each piece is expected to end with a slash, as the constants do.
        String fieldTrials = "";
        if (settings.videoFlexfecEnabled) {
            fieldTrials += FLEXFEC_FIELD_TRIAL;
            Logger2.logDebug(LOG_TAG, "Enable FlexFEC field trial.");
        }
        fieldTrials += INTEL_VP8_FIELD_TRIAL;
        if (settings.disableWebRtcAgc) {
            fieldTrials += MINIMIZE_RESAMPLING_FIELD_TRIAL;
            Logger2.logDebug(LOG_TAG, "Disable WebRTC AGC field trial.");
        }

        final String fieldTrialString = fieldTrials + settings.fieldTrials;
        executor.execute(new DeferredAction(this, preferredFormat, tag, fieldTrialString, 2));

        BackgroundExecutor.execute(new ChatPhotoBlock(handshakeObserver, 2));
    }

    /**
     * Used by the assistance screens: no activity is passed, so eventListener starts null, while
     * events and the application context come from the arguments.
     */
    public PeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParameters parameters,
            PeerConnectionEvents events, boolean restartHandshakeSupported) {
        // The assistance screens prepare their EGL base only as they connect, after they made the
        // client: the client then makes its own, as CallActivity makes one for it.
        this(eglBase != null ? eglBase : EglBase.create(), parameters.settings, null, parameters.settings.videoEnabled);
        // appContext is needed later by setGoogleVoiceRecognizer to reach the Application.
        this.appContext = context;
        this.events = events;
        this.saveAudioToFile = parameters.saveInputAudioToFile;
    }

    /**
     * Uses eventListener even when events is set, wrapping it in a StatsReportForwarder; nothing
     * happens without a connection or once an error is set.
     */
    public static void collectStats(PeerConnectionClient client) {
        if (client.peerConnection != null && !client.hasError) {
            MeetingStatsListener listener = client.eventListener;
            client.peerConnection.getStats(new StatsReportForwarder(listener));
        }
    }

    /**
     * Example: separator ", " over [a, b] gives "a, b", or "a, b, " with trail set; an empty list
     * gives "" even with trail set.
     */
    public static String joinWithSeparator(String separator, List<String> strings, boolean trail) {

        final Iterator<String> it = strings.iterator();

        if (!it.hasNext()) {
            return "";
        }

        final StringBuilder sb = new StringBuilder(it.next());
        while (it.hasNext()) {
            sb.append(separator).append(it.next());
        }
        if (trail) {
            sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * Tears down in a fixed order: the stats timer first, then the data channel (its observer
     * unregistered before it is disposed), the event log, the remote sinks, and the remote track
     * and streams; only after that is closure reported to events, and internal tracing is stopped
     * last.
     */
    public static void closePeerConnection(PeerConnectionClient client) {


        HandshakeObserver observer = client.handshakeObserver;
        BackgroundExecutor.execute(new ChatPhotoBlock(observer, 1));
        Logger2.info(client, "Closing peer connection.");
        if (client.statsTimer != null) {
            client.statsTimer.cancel();
            client.statsTimer = null;
        }
        if (client.dataChannel != null) {
            client.dataChannel.unregisterObserver();
            client.dataChannel.dispose();
            client.dataChannel = null;
        }
        if (client.rtcEventLog != null) {
            client.rtcEventLog.stop();
            client.rtcEventLog = null;
        }
        client.videoSink = null;
        client.videoSinks.clear();
        client.tearDownWebRtc();
        Logger2.info(client, "Closing peer connection done.");
        if (client.events != null) {
            client.events.onPeerConnectionClosed();
        }
        CallActivity activity = (CallActivity) client.eventListener;
        Logger2.info(activity, "WEBRTC onPeerConnectionClosed");
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();

    }

    /**
     * The checks and the request run on the calling thread; the instance createOffer() posts this
     * to the executor. When an error is set or no connection exists it only logs; otherwise it
     * marks creatingOffer before the asynchronous request, whose result goes to offerObserver.
     */
    public static void createOffer(PeerConnectionClient client) {
        SessionDescription.Type type = SessionDescription.Type.OFFER;
        if (client.hasError) {
            Logger2.error(client, "Failed to create local session description: error is set. [type = '" + type + "']");
            return;
        }

        if (client.peerConnection == null) {
            Logger2.error(client, "Failed to create local session description: missing peer connection. [type = '" + type + "']");
            return;
        }

        Logger2.info(client, "Creating local session description. [type = '" + type + "']");
        client.creatingOffer = true;
        client.peerConnection.createOffer(client.offerObserver, client.mediaConstraints);
    }

    /**
     * Same checks as createOffer, but each refusal also fails the pending remote-description
     * completion, so whoever gave that completion to applyRemoteDescription learns that no answer
     * will be made.
     */
    public static void createAnswer(PeerConnectionClient client) {
        SessionDescription.Type type = SessionDescription.Type.ANSWER;
        if (client.hasError) {
            Logger2.error(client, "Failed to create local session description: error is set. [type = '" + type + "']");
            client.completePendingSetRemote(new IllegalStateException("Error is set."));
            return;
        }
        if (client.peerConnection == null) {
            Logger2.error(client, "Failed to create local session description: missing peer connection. [type = '" + type + "']");
            client.completePendingSetRemote(new RuntimeException("Missing peer connection."));
            return;
        }

        Logger2.info(client, "Creating local session description. [type = '" + type + "']");
        client.creatingOffer = false;
        client.peerConnection.createAnswer(client.answerObserver, client.mediaConstraints);
    }

    /**
     * Builds the audio sender only if localAudioEnabled, which is read under the monitor because
     * enableLocalAudio writes it from other threads, and the video sender only if local video is
     * enabled; settingUpLocalStream brackets the work.
     */
    public static void setupLocalStream(PeerConnectionClient client, PeerConnectionFactory factory, PeerConnection peer) {
        Logger2.info(client, "Setting up local stream.");
        client.settingUpLocalStream = true;
        boolean enabled;
        synchronized (client) {
            enabled = client.localAudioEnabled;
        }
        if (enabled) {
            client.setupLocalAudioSender(factory, peer);
        } else {
            Logger2.info(client, "Skipping setup of local stream audio sender.");
        }
        if (client.isLocalVideoEnabled()) {
            client.setupLocalVideoSender(factory, peer);
        } else {
            Logger2.info(client, "Skipping setup of local stream video sender.");
        }
        client.settingUpLocalStream = false;
    }

    // Returns the line number containing "m=audio|video", or -1 if no such line exists.
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        // The trailing space keeps the match to the exact media type; only the first matching
        // m-line index is returned, so with several sections of one kind only the first is edited.
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98 99" with preferred [98, 99] becomes "m=video
     * 9 UDP/TLS/RTP/SAVPF 98 99 96 97". A line of three or fewer fields has no payload types and
     * yields null.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        // The format of mLine is "m=<media> <port> <proto> <fmt> ...".
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        if (origLineParts.size() <= 3) {
            Logger2.logError(LOG_TAG, "Wrong SDP media description format: " + mLine);
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        // Copied into an ArrayList because a subList of Arrays.asList cannot remove elements;
        // removeAll drops every occurrence of each preferred type.
        final List<String> unpreferredPayloadTypes = new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with `preferredPayloadTypes` moved to the beginning of the payload
        // types.
        final List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferredPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinWithSeparator(" ", newLineParts, false);
    }

    /**
     * Collects every payload type whose rtpmap names the codec, anywhere in the SDP, and moves
     * them in rtpmap order to the front of the first audio or video m-line. The SDP comes back
     * unchanged when there is no such m-line, no matching rtpmap or a malformed m-line; otherwise
     * it is rejoined with CRLF, including a final one.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        final String[] lines = sdp.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            Logger2.logWarning(LOG_TAG, "No mediaDescription line, so can't prefer ".concat(codec));
            return sdp;
        }
        // A list with all the payload types with name `codec`, stored as strings.
        final List<String> codecPayloadTypes = new ArrayList<>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        final Pattern pattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        // Example: for codec opus, "a=rtpmap:111 opus/48000/2" matches and adds "111"; the
        // optional CR in the pattern also accepts a line that still ends in one.
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                codecPayloadTypes.add(matcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            Logger2.logWarning(LOG_TAG, "No payload types with name ".concat(codec));
            return sdp;
        }
        String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }
        Logger2.logDebug(LOG_TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
        lines[mLineIndex] = newMLine;
        return joinWithSeparator("\r\n", (List) Arrays.asList(lines), true);
    }

    /**
     * Disposed tracks throw IllegalStateException from setEnabled; that case is logged and
     * ignored, so a toggle that arrives after teardown does not fail the caller.
     */
    public static void setRemoteTrackEnabled(PeerConnectionClient client, boolean enabled) {

        if (client.remoteVideoTrack != null) {
            try {
                client.remoteVideoTrack.setEnabled(enabled);
            } catch (IllegalStateException e) {
                Logger2.warning(client, "Failed to update remote track enabled state: the track has been disposed. [isEnabled = '" + enabled + "']");
            }
        }
    }

    /**
     * Only toggles the existing local video track; the sender and capturer stay in place, unlike
     * setLocalVideoSenderActive.
     */
    public static void setLocalVideoTrackEnabled(PeerConnectionClient client, boolean enabled) {


        if (client.localVideoTrack != null) {

            client.localVideoTrack.setEnabled(enabled);
        }
    }

    /**
     * Prefers events, whose onPeerConnectionStatsReady receives the reports; without events the
     * reports go to eventListener through a StatsReportForwarder. A false return from getStats is
     * only logged.
     */
    public static void requestStatsWithCheck(PeerConnectionClient client) {
        StatsReportForwarder observer;
        if (client.peerConnection == null || client.hasError) {
            return;
        } else if (client.events != null) {
            if (!client.peerConnection.getStats(client.events::onPeerConnectionStatsReady, null)) {
                Logger2.error(client, "getStats() returns false!");
            }
        } else {
            MeetingStatsListener listener = client.eventListener;
            observer = new StatsReportForwarder(listener);
            if (!client.peerConnection.getStats(observer, null)) {
                Logger2.error(client, "getStats() returns false!");
                return;
            }
        }
    }

    /**
     * Sinks and the peer config are stored before createPeerConnection, which reads the ICE
     * servers from the config, and the local stream is built only when both factory and connection
     * exist, since createPeerConnection returns without a connection if the factory is missing or
     * an error is set. Any exception is reported through onPeerConnectionError and rethrown.
     */
    public static void initializePeerConnection(PeerConnectionClient client, List sinks, PeerConfig config) {

        try {
            client.videoSink = null;
            Utilities.replaceContents(client.videoSinks, sinks);
            client.rtcConfigProvider = config;


            client.createPeerConnection();
            PeerConnectionClient client2 = client;
            client2.setupRtcEventLog();

            if (client2.peerConnectionFactory != null && client2.peerConnection != null) {
                PeerConnectionFactory pcf = client2.peerConnectionFactory;
                PeerConnection peerConnection = client2.peerConnection;
                setupLocalStream(client2, pcf, peerConnection);
            }
        } catch (Exception e) {
            client.onPeerConnectionError("Failed to create peer connection: " + e.getMessage());
            throw e;
        }


    }

    /**
     * Acts only when not already paused and a capturer exists; the paused flag is set under the
     * monitor after stopCapture, and then events, if set, hears that the video source went off.
     */
    public static void pauseVideoCapture(PeerConnectionClient client) {
        boolean state;
        synchronized (client) {
            state = client.videoCapturerPaused;
        }
        if (!state) {
            if (client.videoCapturer != null) {
                Logger2.info(client, "Pausing video capturer.");
                client.videoCapturer.stopCapture();
                synchronized (client) {
                    client.videoCapturerPaused = true;
                }
                if (client.events != null) {
                    client.events.onPeerConnectionToggleVideoSource(false);
                }
                CallActivity activity = (CallActivity) client.eventListener;
                Logger2.debug(activity, "onPeerConnectionToggleVideoSource (enabled = 'false')");
            }
        }
    }

    /**
     * True builds a video sender, doing nothing if one exists; false removes the sender and
     * disposes track, source and capturer. Nothing happens unless both factory and connection
     * exist.
     */
    public static void setLocalVideoSenderActive(PeerConnectionClient client, boolean isActive) {

        if (client.peerConnectionFactory != null && client.peerConnection != null) {
            if (isActive) {
                PeerConnectionFactory pcf = client.peerConnectionFactory;
                PeerConnection peerConnection = client.peerConnection;
                client.setupLocalVideoSender(pcf, peerConnection);
            } else {
                PeerConnection peerConnection = client.peerConnection;
                client.tearDownLocalVideoSender(peerConnection);
            }
        }
    }

    /**
     * Clears the error and remote description after tearDownWebRtc; with pendingIceCandidates
     * null, candidates are no longer queued until createPeerConnection starts a new list.
     */
    public static void reset(PeerConnectionClient client) {
        client.tearDownWebRtc();
        client.hasError = false;
        client.pendingIceCandidates = null;
        client.remoteDescription = null;
    }

    /**
     * Any completion still waiting from an earlier call is failed first. With an error set, no
     * connection, or a type other than OFFER or ANSWER, the new completion fails at once;
     * otherwise it is stored and settled later through completePendingSetRemote. completion may be
     * null, as setRemoteDescription passes.
     */
    public static void applyRemoteDescription(PeerConnectionClient client, SessionDescription.Type descriptionType, Blocks.SimpleCompletion completion, SessionDescription sessionDescription) {

        if (client.pendingSetRemoteCompletion != null) {
            client.completePendingSetRemote(new RuntimeException("Replaced by newer completion."));
        }
        if (client.hasError) {
            Logger2.error(client, "Failed to set remote session description: error is set. [type = '" + descriptionType + "']");
            final IllegalStateException error = new IllegalStateException("Error is set.");
            if (completion != null) {
                completion.fail(error, false);
            }
        } else if (client.peerConnection == null) {
            Logger2.error(client, "Failed to set remote session description: missing peer connection. [type = '" + descriptionType + "']");
            final RuntimeException error = new RuntimeException("Missing peer connection.");
            if (completion != null) {
                completion.fail(error, false);
            }
        } else {
            Logger2.info(client, "Setting remote session description. [type = '" + descriptionType + "']");
            if (descriptionType == SessionDescription.Type.ANSWER) {
                client.pendingSetRemoteCompletion = completion;
                client.peerConnection.setRemoteDescription(client.answerSdpObserver, sessionDescription);
            } else if (descriptionType == SessionDescription.Type.OFFER) {
                client.pendingSetRemoteCompletion = completion;
                client.peerConnection.setRemoteDescription(client.offerSdpObserver, sessionDescription);
            } else {
                Logger2.error(client, "Failed to set remote session description: unsupported type. [type = '" + descriptionType + "']");
                final IllegalArgumentException error = new IllegalArgumentException("Unsupported type.");
                if (completion != null) {
                    completion.fail(error, false);
                }
            }
        }
    }

    /**
     * Finds the first rtpmap for the codec, then the first fmtp line for that payload type whose
     * first parameter has the form key=number; bitrate keys are appended to that line, or, if none
     * matched, a new fmtp line is inserted right after the rtpmap line. The SDP is returned
     * unchanged when the codec has no rtpmap; otherwise every line ends with CRLF.
     */
    public static String setStartBitrate(int bitrateKbps, int minBitrateKbps, int maxBitrateKbps, String codec, String sdp, boolean isVideoCodec) {
        Logger2.logDebug(LOG_TAG, "setStartBitrate");
        String[] lines = sdp.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Logger2.logWarning(LOG_TAG, "No rtpmap for " + codec + " codec");
            return sdp;
        }
        Logger2.logDebug(LOG_TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);
        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it with new bitrate parameters.
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Logger2.logDebug(LOG_TAG, "Found " + codec + " " + lines[i]);
                if (isVideoCodec) {
                    // Video gets start, min and max keys in kbps; audio gets only
                    // maxaveragebitrate, in bps.
                    lines[i] += "; " + START_BITRATE_PARAM + "=" + bitrateKbps;
                    lines[i] += "; " + MIN_BITRATE_PARAM + "=" + minBitrateKbps;
                    lines[i] += "; " + MAX_BITRATE_PARAM + "=" + maxBitrateKbps;
                } else {
                    // Example: opus payload 111 with bitrate 32 turns "a=fmtp:111
                    // minptime=10;useinbandfec=1" into "a=fmtp:111 minptime=10;useinbandfec=1;
                    // maxaveragebitrate=32000".
                    lines[i] += "; " + MAX_AVERAGE_BITRATE_PARAM + "=" + (bitrateKbps * BITRATE_KBPS_MULTIPLIER);
                }
                Logger2.logDebug(LOG_TAG, "Update remote SDP line: " + lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; ++i) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist for a codec.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;
                if (isVideoCodec) {
                    // Example: VP8 payload 96 with start 800, min 0 and max 1500 inserts
                    // "a=fmtp:96 x-google-start-bitrate=800; x-google-min-bitrate=0;
                    // x-google-max-bitrate=1500" after the rtpmap line.
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + START_BITRATE_PARAM + "=" + bitrateKbps;
                    bitrateSet += "; " + MIN_BITRATE_PARAM + "=" + minBitrateKbps;
                    bitrateSet += "; " + MAX_BITRATE_PARAM + "=" + maxBitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + MAX_AVERAGE_BITRATE_PARAM + "=" + (bitrateKbps * BITRATE_KBPS_MULTIPLIER);
                }
                Logger2.logDebug(LOG_TAG, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }

    /**
     * Fails the completion when the channel is missing, not OPEN, or send returns false; otherwise
     * sends the JSON text as a UTF-8 non-binary buffer and succeeds. completion is used without a
     * null check, so it must not be null.
     */
    public static void sendDataChannelPacket(PeerConnectionClient client, Blocks.SimpleCompletion completion, JSONObject message) {
        if (client.dataChannel == null || client.dataChannel.state() != DataChannel.State.OPEN) {
            completion.fail(new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "PeerConnectionClient", null, null), true);

        } else {
            final DataChannel.Buffer buffer = new DataChannel.Buffer(ByteBuffer.wrap(message.toString().getBytes(StandardCharsets.UTF_8)), false);
            final boolean sendResult = client.dataChannel.send(buffer);
            if (!sendResult) {
                completion.fail(new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE, "PeerConnectionClient", null, null), true);
            } else {
                Logger2.debug(client, String.format(Locale.US, "Sent data channel packet. [packet = '%s']", message));
                completion.succeed(true);
            }
        }


    }

    /**
     * Mutes or unmutes the existing local audio track without touching the sender; does nothing
     * before setupLocalAudioSender has run.
     */
    public static void setLocalAudioTrackEnabled(PeerConnectionClient client, boolean enabled) {

        if (client.localAudioTrack != null) {

            client.localAudioTrack.setEnabled(enabled);

        }
    }

    /**
     * The remote track is recomputed only when the stream was in the list, so removing an unknown
     * stream leaves the displayed track alone.
     */
    public static void removeRemoteStream(PeerConnectionClient client, MediaStream stream) {

        if (client.mediaStreams.remove(stream)) {

            client.updateRemoteVideoTrack();

        }
    }

    /**
     * Drops the candidate silently without a connection or after an error. While
     * pendingIceCandidates exists (from createPeerConnection until drainIceCandidates or reset)
     * the candidate is queued; otherwise it is applied immediately.
     */
    public static void addIceCandidate(PeerConnectionClient client, IceCandidate candidate) {
        if (client.peerConnection != null && !client.hasError) {
            if (client.pendingIceCandidates != null) {
                client.pendingIceCandidates.add(candidate);
            } else {
                client.peerConnection.addIceCandidate(candidate);
            }
        }
    }

    /**
     * Runs once per factory: a second call throws until tearDownPeerConnectionFactory clears the
     * field. It clears hasError, wires the audio device module's samples, played-audio and error
     * callbacks to this client, picks hardware codec factories sharing the EGL context or software
     * ones, and builds the factory.
     */
    public static void createPeerConnectionFactory2(PeerConnectionClient client, PeerConnectionFactory.Options options) {
        if (client.peerConnectionFactory != null) {
            throw new IllegalStateException("PeerConnectionFactory has already been constructed");
        }
        client.hasError = false;
        PeerConnectionClient client2 = client;

        // Start internal tracing if requested.
        if (client2.settings.tracing) {
            // Tracing writes to a fixed file at the root of external storage; closePeerConnection
            // stops it.
            PeerConnectionFactory.startInternalTracingCapture(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt");
        }

        // Create JavaAudioDeviceModule for audio handling.
        if (!client2.settings.useOpenSles) {
            Logger2.warning(client2, "External OpenSLES ADM not implemented yet.");
        }

        AudioRecordErrorCallback errorFunction = new AudioRecordErrorCallback(client2);
        AudioTrackErrorCallback trackFunction = new AudioTrackErrorCallback(client2);
        AudioSamplesCallback samplesReadyFunction = new AudioSamplesCallback(client2);
        JavaAudioDeviceModule.Builder builder = JavaAudioDeviceModule.builder(AppContext.getContext());
        builder.setSamplesReadyCallback(samplesReadyFunction);
        builder.setAudioReadyCallback(client2.playedAudioController);
        builder.setUseHardwareAcousticEchoCanceler(!client2.settings.disableBuiltInAec);
        builder.setUseHardwareNoiseSuppressor(!client2.settings.disableBuiltInNs);
        builder.setAudioRecordErrorCallback(errorFunction);
        builder.setAudioTrackErrorCallback(trackFunction);
        AudioDeviceModule adm = builder.createAudioDeviceModule();

        if (options != null) {
            Logger2.debug(client2, "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
        }

        // Only the exact value "H264 High" enables the high profile, and only the hardware encoder
        // factory receives it.
        final boolean enableH264HighProfile = H264_HIGH_PROFILE.equals(client2.settings.videoCodec);
        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;

        if (client2.settings.videoCodecHwAcceleration) {
            final EglBase.Context eglContext = client2.eglBase.getEglBaseContext();
            // The second argument enables the Intel VP8 encoder in WebRTC's default factory,
            // alongside the matching field trial added in the constructor.
            encoderFactory = new DefaultVideoEncoderFactory(eglContext, true, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(eglContext);
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        // Encryption can only be turned off through an options object; with null options the
        // setting has no effect.
        if (options != null && client2.settings.disableEncryption) {
            options.disableEncryption = true;
        }

        client2.peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();

        Logger2.debug(client2, "Peer connection factory created.");
        adm.release();
    }

    /**
     * ArrayList.add always returns true, so a stream is appended even if already present, and the
     * remote track is recomputed every time.
     */
    public static void addRemoteStream(PeerConnectionClient client, MediaStream stream) {

        if (client.mediaStreams.add(stream)) {

            client.updateRemoteVideoTrack();

        }
    }

    public static MeetingStatsListener getEventListener(PeerConnectionClient client) {
        return client.eventListener;
    }

    public static boolean isIsacPreferred(PeerConnectionClient client) {
        return client.isacPreferred;
    }

    public static boolean hasError(PeerConnectionClient client) {
        return client.hasError;
    }

    public static boolean isSettingUpLocalStream(PeerConnectionClient client) {
        return client.settingUpLocalStream;
    }

    public static boolean isTearingDownLocalStream(PeerConnectionClient client) {
        return client.tearingDownLocalStream;
    }

    public static SessionDescription getRemoteDescription(PeerConnectionClient client) {
        return client.remoteDescription;
    }

    public static RtcSettings getSettings(PeerConnectionClient client) {
        return client.settings;
    }

    public static PeerConnection getPeerConnection(PeerConnectionClient client) {
        return client.peerConnection;
    }

    public static AnswerLocalSdpObserver getStatsObserver(PeerConnectionClient client) {
        return client.statsObserver;
    }

    public static OfferLocalSdpObserver getConnectionObserver(PeerConnectionClient client) {
        return client.connectionObserver;
    }

    /**
     * Stores the channel without registering an observer; registerDataChannelObserver does that
     * separately.
     */
    public static void setDataChannel(PeerConnectionClient client, DataChannel dataChannel) {
        client.dataChannel = dataChannel;
    }

    public static void setRemoteDescription(PeerConnectionClient client, SessionDescription description) {
        client.remoteDescription = description;
    }

    /**
     * Hands the stream to a MediaStreamTask on the shared executor, so mediaStreams is not changed
     * on the caller's thread.
     */
    public static void onRemoteStreamAdded(PeerConnectionClient client, MediaStream stream) {
        executor.execute(new MediaStreamTask(client, stream, 1));
    }

    /**
     * Adds queued candidates in arrival order, then nulls the queue so addIceCandidate applies
     * later ones directly. Does nothing without a connection or when the queue is already drained.
     */
    public static void drainIceCandidates(PeerConnectionClient client) {
        if (client.peerConnection != null && client.pendingIceCandidates != null) {
            Logger2.debug(client, "Add " + client.pendingIceCandidates.size() + " remote candidates");
            for (IceCandidate candidate : client.pendingIceCandidates) {
                client.peerConnection.addIceCandidate(candidate);
            }
            client.pendingIceCandidates = null;
        }
    }

    public static void onRemoteStreamRemoved(PeerConnectionClient client, MediaStream stream) {
        executor.execute(new MediaStreamTask(client, stream, 0));
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Only a flip between portrait and landscape triggers work: applyCaptureFormat then recomputes
     * the capture format from the preferred one, with the frame sides swapped to suit the new
     * orientation.
     */
    public static void updateOrientation(PeerConnectionClient client) {
        boolean landscape = isLandscapeOrientation();
        if (client.isLandscape != landscape) {
            client.isLandscape = landscape;
            Logger2.info(client, "Orientation has changed. [isLandscape = '" + landscape + "']");
            client.applyCaptureFormat(client.getPreferredFormat());
        }
    }

    public static void addLocalAudioSender(PeerConnectionClient client) {
        PeerConnectionFactory factory = client.peerConnectionFactory;
        if (factory != null) {
            PeerConnection peerConnection = client.peerConnection;
            if (peerConnection != null) {
                client.setupLocalAudioSender(factory, peerConnection);
            }
        }
    }

    /**
     * Restarts the existing capturer at the current captureFormat, read under the monitor like
     * every other access to it; does nothing unless paused and a capturer exists.
     */
    public static void resumeVideoCapture(PeerConnectionClient client) {
        boolean paused;
        synchronized (client) {
            paused = client.videoCapturerPaused;
        }
        if (paused) {
            NativeVideoCapturer capturer = client.videoCapturer;
            if (capturer != null) {
                Logger2.info(client, "Resuming video capturer.");
                VideoCaptureFormat format;
                synchronized (client) {
                    format = client.captureFormat;
                }
                capturer.startCapture(format.width, format.height, format.framerate);
                synchronized (client) {
                    client.videoCapturerPaused = false;
                }
                if (client.events != null) {
                    client.events.onPeerConnectionToggleVideoSource(true);
                }
                CallActivity activity = (CallActivity) client.eventListener;
                Logger2.debug(activity, "onPeerConnectionToggleVideoSource (enabled = 'true')");
            }
        }
    }

    /**
     * With a connection, it removes and disposes the audio sender, track and source in that order
     * (only if local audio is enabled), stops the AEC dump when configured, tears down video if
     * enabled, and then closes the connection. The factory is disposed and cleared in every case,
     * so a later createPeerConnectionFactory2 can build a new one.
     */
    public static void tearDownPeerConnectionFactory(PeerConnectionClient client, PeerConnectionFactory factory) {
        PeerConnection peerConnection = client.peerConnection;
        if (peerConnection != null) {
            Logger2.info(client, "Tearing down local stream.");
            client.tearingDownLocalStream = true;
            boolean enabled;
            synchronized (client) {
                enabled = client.localAudioEnabled;
            }
            if (enabled) {
                Logger2.info(client, "Tearing down local audio sender.");
                RtpSender audioSender = client.localAudioSender;
                if (audioSender != null) {
                    Logger2.debug(client, "Removing local audio track from peerconnection.");
                    peerConnection.removeTrack(audioSender);
                    audioSender.dispose();
                    client.localAudioSender = null;
                }
                MediaStreamTrack audioTrack = client.localAudioTrack;
                if (audioTrack != null) {
                    Logger2.debug(client, "Tearing down local audio track.");
                    audioTrack.dispose();
                    client.localAudioTrack = null;
                }
                MediaSource audioSource = client.localAudioSource;
                if (audioSource != null) {
                    Logger2.debug(client, "Tearing down local audio source.");
                    audioSource.dispose();
                    client.localAudioSource = null;
                }
                if (client.settings.aecDump) {
                    Logger2.info(client, "Tearing down AEC dump.");
                    factory.stopAecDump();
                }
            } else {
                Logger2.info(client, "Skipping tear down of local stream audio sender.");
            }
            if (client.isLocalVideoEnabled()) {
                client.tearDownLocalVideoSender(peerConnection);
            } else {
                Logger2.info(client, "Skipping tear down of local stream video sender.");
            }
            client.tearingDownLocalStream = false;
            Logger2.debug(client, "Tearing down peer connection.");
            peerConnection.close();
            client.peerConnection = null;
        }
        Logger2.debug(client, "Tearing down peer connection factory.");
        factory.dispose();
        client.peerConnectionFactory = null;
    }

    /**
     * Example: "H264 High" and "H264 Baseline" give "H264", "VP9" gives "VP9", and any other
     * value, "VP8" included, gives "VP8".
     */
    public static String getPreferredVideoCodec(RtcSettings settings) {
        String codec = settings.videoCodec;
        switch (codec) {
            case H264_HIGH_PROFILE:
            case H264_BASELINE_PROFILE:
                return H264_CODEC;
            case VP9_CODEC:
                return VP9_CODEC;
            default:
                return VP8_CODEC;
        }
    }

    /**
     * Fans each 16-bit buffer out to the recorded-audio controller, the voice recognizer if set
     * and the audio sink if set; buffers in any other format reach none of them.
     */
    public static void processAudioSamples(PeerConnectionClient client, JavaAudioDeviceModule.AudioSamples samples) {
        int audioFormat = samples.getAudioFormat();
        // Only 16-bit PCM (AudioFormat.ENCODING_PCM_16BIT) is handled.
        if (audioFormat != 2) {
            Logger2.warning(client, "Skipping samples: audio format not supported. [audioFormat = '" + audioFormat + "']");
            return;
        }
        client.recordedAudioController.onWebRtcAudioRecordSamplesReady(samples);
        GoogleVoiceRecognizer recognizer = client.voiceRecognizer;
        if (recognizer != null) {
            recognizer.onData(samples.getData(), samples.getSampleRate());
        }
        VideoFrameListener sink = client.audioSink;
        if (sink != null) {
            int channelCount = samples.getChannelCount();
            byte[] data = samples.getData();
            int sampleRate = samples.getSampleRate();
            boolean processingEnabled = client.audioProcessingEnabled;
            int processingLevel;
            boolean processingFlag;
            if (processingEnabled) {
                // The bytes are copied into a direct buffer of the same size, and its capacity is
                // passed as the length.
                ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
                buffer.put(data);
                long result = InputManager.audioProc(buffer, buffer.capacity(), channelCount, sampleRate);
                // The low byte carries a level and bit 8 carries a flag.
                processingLevel = (int) (0xffL & result);
                // Example: a result of 0x1A5 gives level 0xA5 (165) and flag true; 0x05 gives
                // level 5 and flag false.
                processingFlag = (result & 0x100L) != 0L;
            } else {
                processingLevel = 0;
                processingFlag = false;
            }
            sink.onFrame(data, sampleRate, channelCount, processingLevel, processingFlag);
        }
    }

    public static boolean isLandscapeOrientation() {
        DeviceModel model = DeviceModel.CURRENT;
        // These devices are always treated as landscape; 2 is Configuration.ORIENTATION_LANDSCAPE.
        return model == DeviceModel.EPSON_BOIC400 || model == DeviceModel.VUZIX_BLADE2
                || AppContext.getContext().getResources().getConfiguration().orientation == 2;
    }

    /**
     * Reports only the first error; later calls are ignored until reset clears hasError. events
     * takes precedence, otherwise eventListener is cast to CallActivity, and a null message is
     * sent as an empty string.
     */
    public static void reportError(PeerConnectionClient client, String message) {
        if (!client.hasError) {
            if (client.events != null) {
                client.events.onPeerConnectionError(message == null ? "" : message);
            } else {
                CallActivity activity = (CallActivity) client.eventListener;
                activity.onPeerConnectionError(message == null ? "" : message);
            }
            client.hasError = true;
        }
    }

    /**
     * Skipped without a connection or when disabled in settings. Each call starts a new writer on
     * a file named event_log_ plus the local date and time down to the second.
     */
    public final void setupRtcEventLog() {
        if (peerConnection == null) {
            return;
        }
        if (!settings.enableRtcEventLog) {
            Logger2.debug(this, "RtcEventLog is disabled.");
            return;
        }
        // Create RtcEventLog.
        rtcEventLog = new RtcEventLogWriter(peerConnection);
        String timeLine = new SimpleDateFormat("yyyyMMdd_hhmm_ss", Locale.getDefault()).format(new Date());
        String outputFileName = "event_log_" + timeLine + ".log";
        Context context = AppContext.getContext();
        rtcEventLog.start(new File(context.getDir(RTC_EVENT_LOG_DIR, Context.MODE_PRIVATE), outputFileName));
    }

    /**
     * The scheduling methods from here on only post a task to the shared executor and return; the
     * effect happens later, after every task posted earlier.
     */
    public final void requestOffer() {
        executor.execute(new DispatchTask(this, 9));

    }

    public final void requestAnswer() {
        executor.execute(new DispatchTask(this, 8));

    }

    public final void registerDataChannelObserver(DataChannel dataChannel) {
        MeetingStatsListener listener = this.eventListener;
        LogTagSupplier tag = getLogTag();
        dataChannel.registerObserver(new DataChannelObserver(this, tag, dataChannel, listener));
    }

    // The call screens mark the client connected once ICE connects: its stats start then.
    public final void setConnected(boolean connected) {
        // Only true starts anything, namely the stats timer if it is not already running; false
        // just clears the flag and leaves any timer running.
        this.connected = connected;
        if (connected) {
            startStatsTimer(true);
        }
    }

    /**
     * Logs on the caller's thread, then posts an ErrorTask, so the error is handled on the
     * executor after earlier queued work.
     */
    public final void onPeerConnectionError(String errorMessage) {
        Logger2.error(this, "Peerconnection error: " + errorMessage);
        executor.execute(new ErrorTask(this, errorMessage, 0));


    }

    public final void scheduleSetup() {
        executor.execute(new DispatchTask(this, 2));
    }

    public final void close() {
        executor.execute(new DispatchTask(this, 7));
    }

    public final void reset() {
        executor.execute(new DispatchTask(this, 6));
    }

    public final void scheduleStatsCheck() {

        executor.execute(new DispatchTask(this, 6));

    }

    public final void sendDataChannelMessage(JSONObject message, Blocks.SimpleCompletion completion) {
        executor.execute(new IndexedRunnable(7, this, completion, message));
    }

    /**
     * The side whose peer configuration is enabled (the expert's) makes the offers; the other
     * side answers them.
     */
    public final boolean isOfferer() {
        // False until a config has been stored, and also when the stored config is not enabled.
        return rtcConfigProvider != null && rtcConfigProvider.isEnabled();
    }

    public final void setEventListener(MeetingStatsListener listener) {
        this.eventListener = listener;
    }

    public final void setAudioSink(VideoFrameListener listener) {
        this.audioSink = listener;
    }

    public final synchronized void setLocalAudioActive(boolean z) {

        // These synchronized setters post a task only when the value actually changes, so repeated
        // calls with the same value queue nothing.
        if (this.localAudioActive != z) {
            this.localAudioActive = z;
            Logger2.info(this, "Local audio state changed. [isActive = '" + z + "']");
            executor.execute(new FlagTask(this, z, 3));

        }
    }

    public final synchronized void enableLocalAudio() {
        // There is no counterpart that turns local audio off; once true, setupLocalStream and the
        // factory teardown include audio.
        if (!this.localAudioEnabled) {
            this.localAudioEnabled = true;
            Logger2.info(this, "Local audio state changed. [isEnabled = 'true']");

            executor.execute(new DispatchTask(this, 3));
        }
    }

    public final synchronized void setLocalVideoActive(boolean z) {

        if (this.localVideoActive != z) {
            this.localVideoActive = z;
            Logger2.info(this, "Local video state changed. [isActive = '" + z + "']");

            executor.execute(new FlagTask(this, z, 1));
        }
    }

    public final synchronized void setLocalVideoEnabled(boolean z) {

        if (this.localVideoEnabled != z) {
            this.localVideoEnabled = z;
            Logger2.info(this, "Local video state changed. [isEnabled = '" + z + "']");

            executor.execute(new FlagTask(this, z, 2));
        }
    }

    public final synchronized void setPreferredFormat(VideoCaptureFormat format) {

        if (!Objects.equals(this.preferredFormat, format)) {
            this.preferredFormat = format;
            Logger2.info(this, "Preferred video capture format changed. [format = '" + format + "']");

            executor.execute(new IndexedTask(this, 17, format));
        }
    }

    /**
     * Edits the remote description on the caller's thread, then posts a DeferredAction with the
     * type, completion and result. ISAC is moved first when preferred, the preferred video codec
     * when local video is enabled, and bitrate parameters are added for answers only; an unedited
     * description is passed on as the same object.
     */
    public final void processSessionDescription(SessionDescription sessionDescription, Blocks.SimpleCompletion completion) {

        SessionDescription editedSessionDescription;

        SessionDescription.Type type = sessionDescription.type;
        String description = sessionDescription.description;
        boolean edited = false;
        if (isacPreferred) {
            Logger2.debug(this, "Editing remote session description audio. [type = '" + type + "']");
            description = preferCodec(description, ISAC_CODEC, true);
            edited = true;

        }
        if (isLocalVideoEnabled()) {
            Logger2.debug(this, "Editing remote session description video. [type = '" + type + "']");
            description = preferCodec(description, getPreferredVideoCodec(settings), false);
            edited = true;

        }
        if (type == SessionDescription.Type.ANSWER) {
            // Bandwidth data comes from events when set, else from the listener's session JSON; a
            // null result skips all bitrate edits.
            JSONObject sessionJson = events != null ? events.onPeerConnectionGetBandwidthParameters() : eventListener.getSessionJson();
            if (sessionJson != null) {
                Logger2.debug(this, "Editing remote session description bandwidth. [type = '" + type + "']");
                int min = 0;
                int max = settings.videoMaxBitrate;
                // Example: {"videoBitRate":800,"answer":{"videoEnabled":{"max":1500}}} gives start
                // 800, min 0 and max 1500 for VP8, VP9 and H264; without videoBitRate the start
                // equals max, and without answer.videoEnabled the max stays
                // settings.videoMaxBitrate and the min 0.
                JSONObject videoBandwidthJson = JsonUtils.optJSONObject("videoEnabled",
                        JsonUtils.optJSONObject("answer", sessionJson));

                if (videoBandwidthJson != null) {
                    Integer tempMax = JsonUtils.optInteger("max", videoBandwidthJson);
                    max = tempMax != null ? tempMax : max;
                    Integer tempMin = JsonUtils.optInteger("min", videoBandwidthJson);
                    min = tempMin != null ? tempMin : 0;
                }
                Integer temp = max;
                Integer tempStart = JsonUtils.optInteger("videoBitRate", sessionJson);
                int start = tempStart != null ? tempStart : temp;

                description = setStartBitrate(start, min, max, "VP8", description, true);
                description = setStartBitrate(start, min, max, "VP9", description, true);
                description = setStartBitrate(start, min, max, "H264", description, true);

                // Opus uses audioBitRate from the JSON or settings.audioStartBitrate, in kbps,
                // which setStartBitrate multiplies by 1000; min and max only matter for the video
                // codecs.
                final Integer audioStart = settings.audioStartBitrate;
                Integer start2 = JsonUtils.optInteger("audioBitRate", sessionJson);
                start2 = start2 != null ? start2 : audioStart;
                description = setStartBitrate(start2, min, max, OPUS_CODEC, description, false);
                edited = true;
            }

        }

        editedSessionDescription = edited ? new SessionDescription(type, description) : sessionDescription;
        executor.execute(new DeferredAction(this, type, completion, editedSessionDescription, 1));

    }

    /**
     * Swaps which track feeds videoSinks: the old one is disabled and loses every sink, and the
     * new one is enabled per remoteVideoActive and gains them. Passing the current track does
     * nothing; passing null only detaches. Disposed tracks throw IllegalStateException, which is
     * logged, and the field still updates.
     */
    public final void setRemoteVideoTrack(VideoTrack videoTrack) {
        if (this.remoteVideoTrack != videoTrack) {
            if (this.remoteVideoTrack != null) {
                try {
                    this.remoteVideoTrack.setEnabled(false);
                    for (VideoSink sink : videoSinks) {
                        this.remoteVideoTrack.removeSink(sink);
                    }
                } catch (IllegalStateException unused) {
                    Logger2.warning(this, "Failed to detach remote video track: the track has been disposed.");
                }
            }
            this.remoteVideoTrack = videoTrack;
            if (videoTrack != null) {
                try {
                    boolean isActive;
                    synchronized (this) {
                        isActive = this.remoteVideoActive;
                    }
                    videoTrack.setEnabled(isActive);
                    for (VideoSink sink : videoSinks) {
                        this.remoteVideoTrack.addSink(sink);
                    }
                } catch (IllegalStateException unused2) {
                    Logger2.warning(this, "Failed to attach remote video track: the track has been disposed.");
                }
            }
        }
    }

    public final synchronized void setRemoteVideoActive(boolean z) {
        if (this.remoteVideoActive != z) {
            this.remoteVideoActive = z;
            Logger2.info(this, "Remote video state changed. [isActive = '" + z + "']");
            executor.execute(new FlagTask(this, z, 0));
        }
    }

    /**
     * Does nothing while a sender exists. Creates the source, with processing constraints off when
     * requested, then a track enabled per localAudioActive, adds it under STREAM_ID, and opens an
     * AEC dump file in Download last when configured.
     */
    public final void setupLocalAudioSender(PeerConnectionFactory peerConnectionFactory, PeerConnection localPeerConnection) {
        if (this.localAudioSender == null) {
            AudioSource audioSource;
            AudioTrack audioTrack;
            File aecDumpFile;
            Logger2.info(this, "Setting up local audio sender.");
            final MediaConstraints audioConstraints = new MediaConstraints();
            if (this.settings.noAudioProcessing) {
                Logger2.debug(this, "Disabling audio processing in constraints.");
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(ECHO_CANCELLATION_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(HIGHPASS_FILTER_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(NOISE_SUPPRESSION_CONSTRAINT, "false"));
            }
            Logger2.debug(this, "Setting up local audio source.");
            audioSource = this.localAudioSource = peerConnectionFactory.createAudioSource(audioConstraints);
            Logger2.debug(this, "Setting up local audio track.");
            audioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            boolean isActive;
            synchronized (this) {
                isActive = this.localAudioActive;
            }
            audioTrack.setEnabled(isActive);
            this.localAudioTrack = audioTrack;
            Logger2.debug(this, "Adding local audio track to peerconnection.");
            this.localAudioSender = localPeerConnection.addTrack(audioTrack, Collections.singletonList(STREAM_ID));
            if (this.settings.aecDump) {
                Logger2.info(this, "Setting up AEC dump.");
                aecDumpFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Download/audio.aecdump");
                try {
                    ParcelFileDescriptor aecDumpFileDescriptor =
                            ParcelFileDescriptor.open(aecDumpFile, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                    try {
                        // detachFd hands the raw descriptor over to the native dump, so the later
                        // close of the wrapper does not close the file being written; if starting
                        // the dump throws, the wrapper is closed and the error rethrown.
                        peerConnectionFactory.startAecDump(aecDumpFileDescriptor.detachFd(), -1);
                    } catch (Throwable th) {
                        try {
                            aecDumpFileDescriptor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    aecDumpFileDescriptor.close();
                } catch (IOException e) {
                    Logger2.error(this, "Failed to open AEC dump file.");
                }
            }
        }
    }

    /**
     * Does nothing while a sender exists. Builds a capturer, a non-screencast source, a track
     * enabled per localVideoActive and the sender, then starts capture at the current
     * captureFormat, which is still 0x0 at 0 fps if calculateCaptureFormat has not yet run.
     */
    public final void setupLocalVideoSender(PeerConnectionFactory peerConnectionFactory, PeerConnection localPeerConnection) {
        NativeVideoCapturer nativeVideoCapturer;
        VideoSource videoSource;
        VideoCaptureFormat captureFormat;
        VideoTrack videoTrack;
        if (this.localVideoSender == null) {
            Logger2.info(this, "Setting up local video sender.");
            Logger2.debug(this, "Setting up local video capturer.");
            nativeVideoCapturer = new NativeVideoCapturer();
            this.videoCapturer = nativeVideoCapturer;
            Logger2.debug(this, "Setting up local video source.");
            videoSource = peerConnectionFactory.createVideoSource(false);
            videoSource.setVideoProcessor(null);
            this.localVideoSource = videoSource;
            Logger2.debug(this, "Setting up local video track.");
            videoTrack = peerConnectionFactory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
            boolean isActive;
            synchronized (this) {
                isActive = this.localVideoActive;
            }
            videoTrack.setEnabled(isActive);
            this.localVideoTrack = videoTrack;
            Logger2.debug(this, "Adding local video track to peerconnection.");
            this.localVideoSender = localPeerConnection.addTrack(videoTrack, Collections.singletonList(STREAM_ID));
            synchronized (this) {
                captureFormat = this.captureFormat;
            }
            Logger2.debug(this, "Starting local video capturer. [format = '" + captureFormat + "']");
            // The capturer feeds frames into the source through its capturer observer, so it is
            // initialized with that observer before startCapture.
            nativeVideoCapturer.initialize(null, AppContext.getContext(), videoSource.getCapturerObserver());
            nativeVideoCapturer.startCapture(captureFormat.width, captureFormat.height, captureFormat.framerate);
        }
    }

    public final void setAudioProcessingEnabled(boolean z) {
        this.audioProcessingEnabled = z;
    }

    /**
     * Each part is null-checked on its own, so this works after a partial setup or a repeated
     * call; the sender is removed before the track and source are disposed. The paused flag is
     * cleared along with the capturer so the next capturer starts unpaused.
     */
    public final void tearDownLocalVideoSender(PeerConnection localPeerConnection) {
        Logger2.info(this, "Tearing down local video sender.");
        if (this.localVideoSender != null) {
            Logger2.debug(this, "Removing local video track from peerconnection.");
            localPeerConnection.removeTrack(this.localVideoSender);
            this.localVideoSender.dispose();
            this.localVideoSender = null;
        }
        if (this.localVideoTrack != null) {
            Logger2.debug(this, "Tearing down local video track.");
            this.localVideoTrack.dispose();
            this.localVideoTrack = null;
        }
        if (this.localVideoSource != null) {
            Logger2.debug(this, "Tearing down local video source.");
            this.localVideoSource.dispose();
            this.localVideoSource = null;
        }
        if (this.videoCapturer != null) {
            Logger2.debug(this, "Tearing down local video capturer.");
            this.videoCapturer.stopCapture();
            this.videoCapturer.dispose();
            this.videoCapturer = null;
            synchronized (this) {
                this.videoCapturerPaused = false;
            }
        }
    }

    public final void tearDownWebRtc() {
        // Detaches the remote track from its sinks and forgets all remote streams.
        Logger2.info(this, "Tearing down WebRTC connection.");
        if (this.remoteVideoTrack != null) {
            Logger2.debug(this, "Tearing down remote video track.");
            setRemoteVideoTrack(null);
        }
        Utilities.ifNotNull(peerConnectionFactory, new AudioSamplesCallback(this), null);
        mediaStreams.clear();
    }

    /**
     * Picks the first video track of the first stream that has one; with no such stream the result
     * is null and setRemoteVideoTrack only detaches the current track.
     */
    public final void updateRemoteVideoTrack() {
        VideoTrack videoTrack = null;
        for (MediaStream mediaStream : mediaStreams) {
            videoTrack = Utilities.getFirstObject(mediaStream.videoTracks);
            if (videoTrack != null) {
                break;
            }
        }
        setRemoteVideoTrack(videoTrack);
    }

    public final void calculateCaptureFormat(int frameWidth, int frameHeight, int pixelCount, int framerate) {
        VideoCaptureFormat candidate;
        Logger2.debug(this, "Calculating video capture format. [frameWidth = '" + frameWidth + "'; frameHeight = '"
                + frameHeight + "'; pixelCount = '" + pixelCount + "'; framerate = '" + framerate + "']");
        // Round down to a multiple of 8.
        final int width = (int) Math.sqrt((double) pixelCount * frameWidth / frameHeight) / 8 * 8;
        // Round up to the nearest 8.
        final int height = (frameHeight * width / frameWidth + 7) / 8 * 8;
        // Keeps roughly pixelCount pixels at the frame's aspect ratio. Example: frame 1280x720
        // with pixelCount 307200 gives width sqrt(307200*1280/720)=739, floored to 736, and height
        // (720*736/1280+7)/8*8 = (414+7)/8*8 = 416, so 736x416.
        candidate = new VideoCaptureFormat(width, height, framerate);
        synchronized (this) {
            // Compared and replaced under the monitor; the capturer is only touched when the
            // format really changed.
            if (!Objects.equals(this.captureFormat, candidate)) {
                this.captureFormat = candidate;
                Logger2.info(this, "Video capture format changed. [format = '" + candidate + "']");
                Utilities.ifNotNull(this.videoCapturer, new CallbackRouter(this, 19, candidate), null);

            }
        }


    }

    /**
     * Asks the input manager for a stream of the preferred pixel count and rate, spins with
     * Thread.yield until it reports configured, blocking the calling thread meanwhile, then
     * orients the returned frame size to match isLandscape before computing the capture format.
     */
    public final void applyCaptureFormat(VideoCaptureFormat videoCaptureFormat) {

        Logger2.info(this, "Updating video capture format. [preferred = '" + videoCaptureFormat + "']");
        int pixelCount = videoCaptureFormat.width * videoCaptureFormat.height;
        int i = videoCaptureFormat.framerate;
        Logger2.debug(this, "Reconfiguring input manager stream. [pixelCount = '" + pixelCount + "'; framerate = '" + i + "']");
        InputManager.reconfigureStream(pixelCount, i);
        while (!InputManager.isStreamConfigured()) {
            Thread.yield();
        }
        Logger2.debug(this, "Getting reconfigured input manager stream frame size.");
        int paddedWidth = InputManager.getFrameWidth();
        int paddedHeight = InputManager.getFrameHeight();

        // Example: in portrait with a 1280x720 frame the sides are swapped, and 307200 pixels give
        // width sqrt(307200*720/1280)=415, floored to 408, and height (1280*408/720+7)/8*8 = 728,
        // so 408x728.
        if (isLandscape == (paddedWidth > paddedHeight)) {
            calculateCaptureFormat(paddedWidth, paddedHeight, pixelCount, i);
        } else {

            calculateCaptureFormat(paddedHeight, paddedWidth, pixelCount, i);
        }


    }

    public final synchronized boolean isLocalVideoEnabled() {
        return this.localVideoEnabled;
    }

    public final void onIceCandidate(final IceCandidate candidate) {
        // Candidate events are posted to the executor rather than handled on the calling thread.
        executor.execute(new IceCandidateTask(this, candidate, 0));
    }

    public final void scheduleIceDrain() {
        executor.execute(() -> drainIceCandidates(this));
    }

    /**
     * Clears the field before calling the completion, so each completion is settled once even if
     * it starts another remote description itself. A null error means success.
     */
    public final void completePendingSetRemote(RuntimeException error) {
        Blocks.SimpleCompletion completion;
        if (this.pendingSetRemoteCompletion == null) {
            return;
        }
        completion = this.pendingSetRemoteCompletion;
        this.pendingSetRemoteCompletion = null;
        if (error == null) {
            completion.succeed(false);
            return;
        }
        completion.fail(error, false);
    }

    public final void scheduleRestart() {
        executor.execute(new DispatchTask(this, 1));
    }

    public final void scheduleStop() {
        executor.execute(new DispatchTask(this, 0));
    }

    public final void addVideoSink(VideoSink videoSink, PeerConfig config) {
        List<VideoSink> videoSinkList = Collections.singletonList(videoSink);
        executor.execute(new IndexedRunnable(6, this, videoSinkList, config));

    }

    @Override
    public final String getTagName() {
        return LOG_TAG;
    }

    public final void setFactoryOptions(PeerConnectionFactory.Options options) {

        executor.execute(new IndexedTask(this, 16, options));

    }

    public final void createPeerConnection() {
        // Without a factory, or with an error set, it logs and returns, leaving peerConnection
        // unchanged. Otherwise it starts the ICE candidate queue, builds the configuration and
        // creates the connection with handshakeObserver; a channel labelled DataChannel is made
        // only when settings carry data channel parameters.
        if (peerConnectionFactory == null || hasError) {
            Logger2.error(this, "Peerconnection factory is not created");
            return;
        }
        Logger2.debug(this, "Create peer connection.");
        pendingIceCandidates = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(rtcConfigProvider.getIceServers());
        // TCP candidates are off, all media is bundled on one transport with RTCP multiplexed,
        // gathering continues after the first round, and Unified Plan SDP is used, which the
        // addTrack and removeTrack calls elsewhere rely on.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, handshakeObserver);
        RtcSettings.DataChannelParameters options = settings.dataChannelParameters;
        if (peerConnection != null && options != null) {
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = options.ordered;
            init.negotiated = options.negotiated;
            init.maxRetransmits = options.maxRetransmits;
            init.maxRetransmitTimeMs = options.maxRetransmitTimeMs;
            init.id = options.id;
            init.protocol = options.protocol;
            DataChannel channel = peerConnection.createDataChannel("DataChannel", init);
            // The observer is registered before the channel is stored, and it takes the
            // eventListener of this moment.
            registerDataChannelObserver(channel);
            dataChannel = channel;
        }
        creatingOffer = false;
        Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
        Logger2.debug(this, "Peer connection created.");
    }

    public final void startStatsTimer(boolean isGoogleStats) {

        // Creates one timer whose first run is immediate and which repeats every 5 seconds (period
        // string 5 times 1000 ms). The flag chooses between two DispatchTask variants, and a timer
        // already running is kept unchanged whatever the flag.
        if (statsTimer == null) {
            statsTimer = new Timer();
            String statPeriod = "5";

            Logger2.debug(this, "QUAL enable stat with period:" + statPeriod);

            final DispatchTask task = isGoogleStats ? new DispatchTask(this, 4) : new DispatchTask(this, 5);
            try {
                statsTimer.schedule(new StatsTimerTask(this, task), 0, Integer.valueOf(statPeriod) * 1000);
            } catch (Exception e) {
                Logger2.error(this, "Can not schedule statistics timer");
            }
        }

    }

    public final synchronized VideoCaptureFormat getCaptureFormat() {
        return captureFormat;
    }

    public final synchronized VideoCaptureFormat getPreferredFormat() {
        return preferredFormat;
    }

    public final NativeVideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    // Members the assistance screens call (AssistanceActivity and its customer and operator
    // forms). They reach the client through the shared instance and receive its events through
    // PeerConnectionEvents.

    public interface PeerConnectionEvents {
        /**
         * Callbacks the assistance screens implement; methods with empty defaults are optional,
         * and onPeerConnectionGetBandwidthParameters may return null to skip the bitrate edits.
         */
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidatesRemoved(IceCandidate[] candidates) { }

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);

        void onPeerConnectionToggleVideoSource(boolean enabled);

        JSONObject onPeerConnectionGetBandwidthParameters();

        default void onDataChannelPacket(JSONObject message) { }

        default void onPerformingFirstHandshakeChanged(boolean isPerforming) { }

        default void onPerformingHandshakeChanged(boolean isPerforming) { }

        default void onSignalingChange(PeerConnection.SignalingState newState) { }

        default void onRestartHandshake() { }
    }

    /**
     * The call parameters in the form the assistance screens pass them; they are kept as the
     * client's RtcSettings.
     */
    public static class PeerConnectionParameters {
        public final RtcSettings settings = new RtcSettings();
        public final boolean loopback;
        public final boolean saveInputAudioToFile;
        public final boolean levelControl;
        public final boolean cpuOveruseDetection;

        /**
         * The client constructor reads settings and saveInputAudioToFile from this object.
         */
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump,
                boolean saveInputAudioToFile, boolean useOpenSLES, boolean disableBuiltInAEC,
                boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean levelControl,
                boolean cpuOveruseDetection, RtcSettings.DataChannelParameters dataChannelParameters) {
            this.loopback = loopback;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.levelControl = levelControl;
            this.cpuOveruseDetection = cpuOveruseDetection;
            settings.videoEnabled = videoCallEnabled;
            settings.tracing = tracing;
            // A size or rate of 0 keeps the client's default.
            if (videoWidth > 0 && videoHeight > 0) {
                settings.videoWidth = videoWidth;
                settings.videoHeight = videoHeight;
            }
            if (videoFps > 0) {
                settings.videoFps = videoFps;
            }
            // Unlike size and rate, the max bitrate and audio start bitrate are copied even when
            // 0.
            settings.videoMaxBitrate = videoMaxBitrate;
            if (videoCodec != null) {
                settings.videoCodec = videoCodec;
            }
            settings.videoCodecHwAcceleration = videoCodecHwAcceleration;
            settings.videoFlexfecEnabled = videoFlexfecEnabled;
            settings.audioStartBitrate = audioStartBitrate;
            if (audioCodec != null) {
                settings.audioCodec = audioCodec;
            }
            settings.noAudioProcessing = noAudioProcessing;
            settings.aecDump = aecDump;
            settings.useOpenSles = useOpenSLES;
            settings.disableBuiltInAec = disableBuiltInAEC;
            // The built-in AGC flag is stored as disableWebRtcAgc, which the client constructor
            // turns into the minimize-resampling field trial.
            settings.disableWebRtcAgc = disableBuiltInAGC;
            settings.disableBuiltInNs = disableBuiltInNS;
            if (dataChannelParameters != null) {
                settings.dataChannelParameters = dataChannelParameters;
            }
        }
    }

    /**
     * Class-level synchronization makes the shared instance visible across threads; close and
     * reset do not clear it.
     */
    public static synchronized void setInstance(PeerConnectionClient client) {
        sharedInstance = client;
    }

    public static synchronized PeerConnectionClient getSharedInstance() {
        return sharedInstance;
    }

    public static PeerConnectionEvents getEvents(PeerConnectionClient client) {
        return client.events;
    }

    /**
     * Needs the context-based constructor, since appContext is used; the recognizer is kept only
     * if init succeeds, after which processAudioSamples feeds it every 16-bit recorded buffer.
     */
    public final void setGoogleVoiceRecognizer(GoogleVoiceRecognizer.onResult onResult) {
        GoogleVoiceRecognizer recognizer = new GoogleVoiceRecognizer();
        try {
            recognizer.init((Application) appContext.getApplicationContext(), onResult);
        } catch (IOException e) {
            Logger2.error(this, "Failed to set up the voice recognizer: " + e.getMessage());
            return;
        }
        voiceRecognizer = recognizer;
    }

    public final boolean isRecognitionRunning() {
        return voiceRecognizer != null && voiceRecognizer.getRunning();
    }

    public final void toggleVoiceRecognition() {
        if (voiceRecognizer != null) {
            voiceRecognizer.toggle();
        }
    }

    public final void setLangForRecognizer(Locale locale) {
        if (voiceRecognizer != null) {
            voiceRecognizer.setLocale(locale);
        }
    }

    public final String getLangFromRecognizer() {
        return voiceRecognizer != null ? voiceRecognizer.getLocale() : null;
    }

    /**
     * The methods from here on map the assistance screens' call names onto the executor-based
     * methods above.
     */
    public final void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        setFactoryOptions(options);
    }

    public final void initPeerConnectionFactory() {
        reset();
    }

    public final void createPeerConnection(VideoSink localRender, VideoSink remoteRender,
            AppRTCClient.SignalingParameters signalingParameters) {
        // The remote renderer is posted together with a PeerConfig holding a copy of the signaling
        // ICE servers and the other peer's name.
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>(signalingParameters.iceServers);
        // These screens make their offers themselves (the initiator as it connects): the client
        // makes none of its own on renegotiation.
        addVideoSink(remoteRender, new PeerConfig(iceServers, signalingParameters.otherPeerName, false));
    }

    public final void createOffer() {
        executor.execute(() -> createOffer(this));
    }

    public final void createAnswer() {
        executor.execute(() -> createAnswer(this));
    }

    public final void setRemoteDescription(SessionDescription sdp) {
        // No completion is supplied, so a failure to apply the description is only logged.
        processSessionDescription(sdp, null);
    }

    public final void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(new IceCandidateTask(this, candidate, 0));
    }

    public final void sendDataChannelPacket(JSONObject message, Blocks.SimpleCompletion completion) {
        sendDataChannelMessage(message, completion);
    }

    public final void setAudioEnabled(boolean enabled) {
        setLocalAudioActive(enabled);
    }

    public final void setVideoEnabled(boolean enabled, boolean trackEnabled) {
        setLocalVideoEnabled(enabled);
        // The track toggle is posted after any FlagTask that setLocalVideoEnabled queued, so it
        // acts on the track that task leaves in place.
        executor.execute(() -> setLocalVideoTrackEnabled(this, trackEnabled));
    }

    public final void changeCaptureFormat(int width, int height, int framerate) {
        setPreferredFormat(new VideoCaptureFormat(width, height, framerate));
    }

    public final void enableStatsEvents(boolean enable, int periodMs) {
        // Shares statsTimer with startStatsTimer: whichever starts first sets the period, and
        // false cancels either one.
        if (enable) {
            if (statsTimer == null) {
                statsTimer = new Timer();
                try {
                    statsTimer.schedule(new StatsTimerTask(this, new DispatchTask(this, 4)), 0, periodMs);
                } catch (Exception e) {
                    Logger2.error(this, "Can not schedule statistics timer");
                }
            }
        } else if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    public final void startVideoSource() {
        executor.execute(() -> resumeVideoCapture(this));
    }

    public final void stopVideoSource() {
        executor.execute(() -> pauseVideoCapture(this));
    }

    public final synchronized boolean isVideoCapturerStopped() {
        // Reflects only pause and resume; it is false when no capturer exists.
        return videoCapturerPaused;
    }

    public final void onInterfaceOrientationChanged() {
        executor.execute(() -> updateOrientation(this));
    }

    public final void startAudioRecordingIfEnabled() {
        // The four start and stop methods do nothing unless saveInputAudioToFile was set; getting
        // or resetting the files is not gated.
        if (saveAudioToFile) {
            recordedAudioController.start();
        }
    }

    public final void stopAudioRecordingIfEnabled() {
        if (saveAudioToFile) {
            recordedAudioController.stop();
        }
    }

    public final void startAudioPlayRecordingIfEnabled() {
        if (saveAudioToFile) {
            playedAudioController.start();
        }
    }

    public final void stopAudioPlayRecordingIfEnabled() {
        if (saveAudioToFile) {
            playedAudioController.stop();
        }
    }

    public final File getAudioRecordingFile() {
        return recordedAudioController.getFile();
    }

    public final File getAudioPlayRecordingFile() {
        return playedAudioController.getFile();
    }

    public final void resetAudioRecordingFile() {
        recordedAudioController.reset();
    }

    public final void resetAudioPlayRecordingFile() {
        playedAudioController.reset();
    }

}
