/*
 * Stand-in for WebRTC's org.webrtc.PeerConnection (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls. Offers and answers are real SDP text made here; each
 * names its connection (ice-ufrag), and so does each gathered host candidate (ufrag). The app
 * carries them through its own signalling; once a connection has applied both descriptions and a
 * candidate of the other side, LoopbackNetwork joins the two connections of this process: ICE
 * and the connection go CONNECTED, remote streams and tracks arrive, video frames and data
 * channel messages flow, and stats count what went through. Observer callbacks run on one
 * signaling thread, as in WebRTC.
 */
package org.webrtc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum KeyType { RSA, ECDSA }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    /** A STUN or TURN server. The loopback network needs none, but they are kept as given. */
    public static class IceServer {
        @Deprecated
        public final String uri;
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        @Deprecated
        public IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            if (uri == null) {
                throw new IllegalArgumentException("uri == null");
            }
            this.uri = uri;
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "] [" + tlsCertPolicy + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public KeyType keyType = KeyType.ECDSA;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** Callbacks of a connection, called on the signaling thread. */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final Pattern UFRAG_LINE = Pattern.compile("a=ice-ufrag:(\\S+)");
    private static final Pattern CANDIDATE_UFRAG = Pattern.compile("\\bufrag (\\S+)");

    private final RTCConfiguration configuration;
    private final Observer observer;
    final String token;
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    /** What each sender sends to the joined peer: the remote track made for it there. */
    private final Map<RtpSender, MediaStreamTrack> sent = new HashMap<>();
    private final Map<RtpSender, LoopbackNetwork.Route> routes = new HashMap<>();
    final List<LoopbackNetwork.Route> incoming = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private String remoteToken;
    private boolean remoteCandidateSeen;
    private PeerConnection peer;
    private volatile boolean closed;
    private int nextDataChannelId;
    private long sessionVersion = 1;
    private final long sessionId = LoopbackNetwork.nextId() * 1000003L + Math.floorMod(System.nanoTime(), 1000003L);
    long dataBytesSent;
    long dataBytesReceived;
    int dataChannelsOpened;
    private long statsTimeNs;
    private long statsBytesSent;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
        this.token = LoopbackNetwork.register(this);
    }

    boolean isClosed() {
        return closed;
    }

    // ---- offers and answers

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        LoopbackNetwork.signalingThread.execute(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildOffer(constraints)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        LoopbackNetwork.signalingThread.execute(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is closed.");
            } else if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER
                    || signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
                sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildAnswer(remoteDescription.description)));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        LoopbackNetwork.signalingThread.execute(() -> {
            String error = applyDescription(sdp, true);
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (sdp.type == SessionDescription.Type.OFFER) {
                negotiationPending = false;
            }
            sdpObserver.onSetSuccess();
            if (iceGatheringState != IceGatheringState.COMPLETE) {
                gatherCandidates();
            }
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        LoopbackNetwork.signalingThread.execute(() -> {
            String error = applyDescription(sdp, false);
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    private String applyDescription(SessionDescription sdp, boolean local) {
        String side = local ? "local" : "remote";
        if (sdp == null || sdp.type == null || sdp.description == null) {
            return "SessionDescription is NULL.";
        }
        String typeName = sdp.type.canonicalForm();
        if (closed) {
            return "Failed to set " + side + " " + typeName + " sdp: Called in wrong state: closed";
        }
        SignalingState next = nextState(sdp.type, local);
        if (next == null) {
            return "Failed to set " + side + " " + typeName + " sdp: Called in wrong state: " + canonical(signalingState);
        }
        Matcher ufrag = UFRAG_LINE.matcher(sdp.description);
        if (sdp.type != SessionDescription.Type.ROLLBACK && (!sdp.description.contains("m=") || !ufrag.find())) {
            return "Failed to set " + side + " " + typeName + " sdp: Failed to parse SessionDescription.";
        }
        if (local) {
            localDescription = sdp.type == SessionDescription.Type.ROLLBACK ? null : sdp;
        } else if (sdp.type == SessionDescription.Type.ROLLBACK) {
            remoteDescription = null;
        } else {
            String token = ufrag.group(1);
            if (!token.equals(remoteToken)) {
                remoteToken = token;
                remoteCandidateSeen = false;
            }
            remoteDescription = sdp;
        }
        setSignalingState(next);
        return null;
    }

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        SignalingState state = signalingState;
        switch (type) {
            case OFFER:
                if (local && (state == SignalingState.STABLE || state == SignalingState.HAVE_LOCAL_OFFER)) {
                    return SignalingState.HAVE_LOCAL_OFFER;
                }
                if (!local && (state == SignalingState.STABLE || state == SignalingState.HAVE_REMOTE_OFFER)) {
                    return SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case PRANSWER:
                if (local && (state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.HAVE_LOCAL_PRANSWER;
                }
                if (!local && (state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.HAVE_REMOTE_PRANSWER;
                }
                return null;
            case ANSWER:
                if (local && (state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                if (!local && (state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                return null;
            default:
                if (local && state == SignalingState.HAVE_LOCAL_OFFER || !local && state == SignalingState.HAVE_REMOTE_OFFER) {
                    return SignalingState.STABLE;
                }
                return null;
        }
    }

    private static String canonical(Enum<?> value) {
        return value.name().toLowerCase(Locale.US).replace('_', '-');
    }

    // ---- SDP text

    private String buildOffer(MediaConstraints constraints) {
        List<String[]> sections = new ArrayList<>();
        boolean audio = hasSender(MediaStreamTrack.AUDIO_TRACK_KIND) || wants(constraints, "OfferToReceiveAudio");
        boolean video = hasSender(MediaStreamTrack.VIDEO_TRACK_KIND) || wants(constraints, "OfferToReceiveVideo");
        if (audio) {
            sections.add(new String[] {"audio", direction(MediaStreamTrack.AUDIO_TRACK_KIND), null});
        }
        if (video) {
            sections.add(new String[] {"video", direction(MediaStreamTrack.VIDEO_TRACK_KIND), null});
        }
        if (!dataChannels.isEmpty()) {
            sections.add(new String[] {"application", null, null});
        }
        return buildSdp(sections, "actpass");
    }

    private String buildAnswer(String offer) {
        List<String[]> sections = new ArrayList<>();
        for (String[] section : parseSections(offer)) {
            String kind = section[0];
            String remoteDirection = section[1];
            boolean remoteSends = remoteDirection == null || remoteDirection.equals("sendrecv") || remoteDirection.equals("sendonly");
            String direction = null;
            if (!kind.equals("application")) {
                boolean sends = hasSender(kind);
                direction = sends ? (remoteSends ? "sendrecv" : "sendonly") : (remoteSends ? "recvonly" : "inactive");
            }
            sections.add(new String[] {kind, direction, section[2]});
        }
        return buildSdp(sections, "active");
    }

    /** Each section: kind, direction (null for data) and the offer's codec lines to answer with. */
    private String buildSdp(List<String[]> sections, String setup) {
        StringBuilder sdp = new StringBuilder();
        StringBuilder mids = new StringBuilder();
        for (int i = 0; i < sections.size(); i++) {
            mids.append(' ').append(i);
        }
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE").append(mids).append("\r\n")
                .append("a=msid-semantic: WMS").append(streamIds()).append("\r\n");
        for (int mid = 0; mid < sections.size(); mid++) {
            String[] section = sections.get(mid);
            String kind = section[0];
            String codecs = section[2] != null ? section[2] : defaultCodecs(kind);
            if (kind.equals("application")) {
                sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
            } else {
                sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF").append(payloadTypes(codecs)).append("\r\n");
            }
            sdp.append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(token).append("\r\n")
                    .append("a=ice-pwd:").append(digest("pwd" + token).substring(0, 24)).append("\r\n")
                    .append("a=ice-options:trickle\r\n")
                    .append("a=fingerprint:sha-256 ").append(fingerprint()).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=mid:").append(mid).append("\r\n");
            if (kind.equals("application")) {
                sdp.append("a=sctp-port:5000\r\n").append("a=max-message-size:262144\r\n");
                continue;
            }
            sdp.append("a=").append(section[1]).append("\r\n").append("a=rtcp-mux\r\n").append(codecs);
            for (RtpSender sender : senders) {
                MediaStreamTrack track = sender.track();
                if (track != null && track.kind().equals(kind)) {
                    String stream = sender.streamIds.isEmpty() ? "-" : sender.streamIds.get(0);
                    sdp.append("a=msid:").append(stream).append(' ').append(track.id()).append("\r\n")
                            .append("a=ssrc:").append(sender.ssrc).append(" cname:").append(token).append("\r\n");
                }
            }
        }
        return sdp.toString();
    }

    private static String defaultCodecs(String kind) {
        if (kind.equals("audio")) {
            return "a=rtpmap:111 opus/48000/2\r\n"
                    + "a=fmtp:111 minptime=10;useinbandfec=1\r\n"
                    + "a=rtpmap:103 ISAC/16000\r\n"
                    + "a=rtpmap:104 ISAC/32000\r\n"
                    + "a=rtpmap:9 G722/8000\r\n"
                    + "a=rtpmap:0 PCMU/8000\r\n"
                    + "a=rtpmap:8 PCMA/8000\r\n";
        }
        if (kind.equals("video")) {
            return "a=rtpmap:96 VP8/90000\r\n"
                    + "a=rtcp-fb:96 nack\r\n"
                    + "a=rtpmap:98 VP9/90000\r\n"
                    + "a=rtcp-fb:98 nack\r\n"
                    + "a=rtpmap:100 H264/90000\r\n"
                    + "a=fmtp:100 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f\r\n"
                    + "a=rtpmap:102 H264/90000\r\n"
                    + "a=fmtp:102 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=640c1f\r\n";
        }
        return "";
    }

    private static String payloadTypes(String codecs) {
        StringBuilder types = new StringBuilder();
        Matcher matcher = Pattern.compile("a=rtpmap:(\\d+) ").matcher(codecs);
        while (matcher.find()) {
            types.append(' ').append(matcher.group(1));
        }
        return types.toString();
    }

    /** Sections of an SDP: kind, direction and codec lines in the order of its m= line. */
    private static List<String[]> parseSections(String sdp) {
        List<String[]> sections = new ArrayList<>();
        String[] current = null;
        Map<String, StringBuilder> codecLines = null;
        List<String> order = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                finishSection(current, codecLines, order);
                String[] fields = line.substring(2).split(" ");
                current = new String[] {fields[0], null, null};
                sections.add(current);
                codecLines = new LinkedHashMap<>();
                order = new ArrayList<>();
                for (int i = 3; i < fields.length; i++) {
                    order.add(fields[i]);
                }
            } else if (current != null) {
                if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current[1] = line.substring(2);
                }
                Matcher codec = Pattern.compile("a=(?:rtpmap|fmtp|rtcp-fb):(\\d+) ").matcher(line);
                if (codec.lookingAt()) {
                    codecLines.computeIfAbsent(codec.group(1), key -> new StringBuilder()).append(line).append("\r\n");
                }
            }
        }
        finishSection(current, codecLines, order);
        return sections;
    }

    private static void finishSection(String[] section, Map<String, StringBuilder> codecLines, List<String> order) {
        if (section == null || section[0].equals("application")) {
            return;
        }
        StringBuilder codecs = new StringBuilder();
        for (String type : order) {
            StringBuilder lines = codecLines.get(type);
            if (lines != null) {
                codecs.append(lines);
            }
        }
        section[2] = codecs.toString();
    }

    private boolean hasSender(String kind) {
        for (RtpSender sender : senders) {
            MediaStreamTrack track = sender.track();
            if (track != null && track.kind().equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        return constraints != null && "true".equalsIgnoreCase(constraints.find(key));
    }

    /** An offer always receives; it also sends what it has a track for. */
    private String direction(String kind) {
        return hasSender(kind) ? "sendrecv" : "recvonly";
    }

    private String streamIds() {
        StringBuilder ids = new StringBuilder();
        List<String> seen = new ArrayList<>();
        for (RtpSender sender : senders) {
            for (String id : sender.streamIds) {
                if (!seen.contains(id)) {
                    seen.add(id);
                    ids.append(' ').append(id);
                }
            }
        }
        return ids.toString();
    }

    private String fingerprint() {
        String hex = digest("cert" + token).toUpperCase(Locale.US);
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                fingerprint.append(':');
            }
            fingerprint.append(hex, i, i + 2);
        }
        return fingerprint.toString();
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- candidates and joining

    private void gatherCandidates() {
        setGatheringState(IceGatheringState.GATHERING);
        List<String[]> sections = parseSections(localDescription.description);
        int count = configuration.bundlePolicy == BundlePolicy.MAXBUNDLE ? Math.min(1, sections.size()) : sections.size();
        int port = 40000 + (int) (sessionId % 20000);
        for (int index = 0; index < count; index++) {
            String sdp = "candidate:" + Math.abs(token.hashCode()) + " 1 udp 2122260223 127.0.0.1 " + (port + index)
                    + " typ host generation 0 ufrag " + token + " network-id 1";
            observer.onIceCandidate(new IceCandidate(String.valueOf(index), index, sdp, ""));
        }
        setGatheringState(IceGatheringState.COMPLETE);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return call(() -> {
            if (closed || remoteDescription == null || candidate == null || candidate.sdp == null) {
                return false;
            }
            Matcher ufrag = CANDIDATE_UFRAG.matcher(candidate.sdp);
            if (ufrag.find() && ufrag.group(1).equals(remoteToken)) {
                remoteCandidateSeen = true;
                tryConnect();
            }
            return true;
        });
    }

    private void tryConnect() {
        if (closed || peer != null || !remoteCandidateSeen || remoteDescription == null || localDescription == null) {
            return;
        }
        if (iceConnectionState == IceConnectionState.NEW) {
            setIceState(IceConnectionState.CHECKING);
            setConnectionState(PeerConnectionState.CONNECTING);
        }
        PeerConnection other = LoopbackNetwork.find(remoteToken);
        if (signalingState != SignalingState.STABLE || other == null || other.closed || other.peer != null
                || !token.equals(other.remoteToken) || other.localDescription == null || other.remoteDescription == null
                || other.signalingState != SignalingState.STABLE) {
            return;
        }
        peer = other;
        other.peer = this;
        for (PeerConnection side : new PeerConnection[] {this, other}) {
            if (side.iceConnectionState == IceConnectionState.NEW) {
                side.setIceState(IceConnectionState.CHECKING);
                side.setConnectionState(PeerConnectionState.CONNECTING);
            }
            side.observer.onIceConnectionReceivingChange(true);
            side.setIceState(IceConnectionState.CONNECTED);
            side.setConnectionState(PeerConnectionState.CONNECTED);
        }
        sendTracks();
        other.sendTracks();
        for (DataChannel channel : dataChannels) {
            pairChannel(channel);
        }
        for (DataChannel channel : other.dataChannels) {
            other.pairChannel(channel);
        }
    }

    /** Gives the joined peer a remote track for each local track not yet sent. */
    private void sendTracks() {
        PeerConnection to = peer;
        if (to == null) {
            return;
        }
        List<MediaStream> newStreams = new ArrayList<>();
        for (RtpSender sender : senders) {
            MediaStreamTrack track = sender.track();
            if (track == null || sent.containsKey(sender)) {
                continue;
            }
            MediaStreamTrack remoteTrack;
            if (track instanceof VideoTrack) {
                VideoTrack remoteVideo = new VideoTrack(track.id(), null);
                LoopbackNetwork.Route route = new LoopbackNetwork.Route(this, to, remoteVideo, sender.ssrc);
                ((VideoTrack) track).routes.add(route);
                routes.put(sender, route);
                to.incoming.add(route);
                remoteTrack = remoteVideo;
            } else {
                remoteTrack = new AudioTrack(track.id(), null);
            }
            sent.put(sender, remoteTrack);
            for (String id : sender.streamIds) {
                MediaStream stream = to.remoteStreams.get(id);
                if (stream == null) {
                    stream = new MediaStream(id);
                    to.remoteStreams.put(id, stream);
                    newStreams.add(stream);
                }
                if (remoteTrack instanceof VideoTrack) {
                    stream.addTrack((VideoTrack) remoteTrack);
                } else {
                    stream.addTrack((AudioTrack) remoteTrack);
                }
            }
        }
        for (MediaStream stream : newStreams) {
            to.observer.onAddStream(stream);
        }
    }

    /** Stops sending a track to the joined peer, whose stream loses it. */
    private void unsendTrack(RtpSender sender) {
        MediaStreamTrack remoteTrack = sent.remove(sender);
        LoopbackNetwork.Route route = routes.remove(sender);
        PeerConnection to = peer;
        if (route != null) {
            MediaStreamTrack track = sender.track();
            if (track instanceof VideoTrack) {
                ((VideoTrack) track).routes.remove(route);
            }
            route.to.incoming.remove(route);
        }
        if (remoteTrack == null || to == null) {
            return;
        }
        for (String id : sender.streamIds) {
            MediaStream stream = to.remoteStreams.get(id);
            if (stream == null) {
                continue;
            }
            stream.audioTracks.remove(remoteTrack);
            stream.videoTracks.remove(remoteTrack);
            if (stream.audioTracks.isEmpty() && stream.videoTracks.isEmpty()) {
                to.remoteStreams.remove(id);
                to.observer.onRemoveStream(stream);
            }
        }
    }

    /** Joins a local data channel with its counterpart on the joined peer and opens both. */
    void pairChannel(DataChannel channel) {
        PeerConnection to = peer;
        if (to == null || channel.paired != null || channel.state() != DataChannel.State.CONNECTING) {
            return;
        }
        DataChannel counterpart = null;
        if (channel.negotiated) {
            for (DataChannel candidate : to.dataChannels) {
                if (candidate.negotiated && candidate.paired == null && candidate.id() == channel.id()) {
                    counterpart = candidate;
                }
            }
            if (counterpart == null) {
                return;
            }
        } else {
            counterpart = new DataChannel(to, channel.label(), channel.id(), channel.init, false);
            to.dataChannels.add(counterpart);
        }
        channel.paired = counterpart;
        counterpart.paired = channel;
        if (!channel.negotiated) {
            to.observer.onDataChannel(counterpart);
        }
        channel.open();
        counterpart.open();
        dataChannelsOpened++;
        to.dataChannelsOpened++;
    }

    // ---- tracks and data channels

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null || streamIds == null) {
            throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        }
        return call(() -> {
            if (closed) {
                throw new IllegalStateException("C++ addTrack failed.");
            }
            RtpSender sender = new RtpSender(token + "-" + track.id(), track, new ArrayList<>(streamIds), LoopbackNetwork.nextId() * 7919L % 4294967295L);
            senders.add(sender);
            negotiationNeeded();
            sendTracks();
            return sender;
        });
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public boolean removeTrack(RtpSender sender) {
        if (sender == null) {
            throw new NullPointerException("No RtpSender specified for removeTrack.");
        }
        return call(() -> {
            if (closed || !senders.remove(sender)) {
                return false;
            }
            unsendTrack(sender);
            negotiationNeeded();
            return true;
        });
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        return call(() -> {
            if (closed) {
                return null;
            }
            DataChannel.Init config = init != null ? init : new DataChannel.Init();
            int id = config.id;
            if (id < 0) {
                id = nextDataChannelId;
                nextDataChannelId += 2;
            }
            DataChannel channel = new DataChannel(this, label, id, config, config.negotiated);
            dataChannels.add(channel);
            if (peer != null) {
                pairChannel(channel);
            } else {
                negotiationNeeded();
            }
            return channel;
        });
    }

    // ---- stats

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        LoopbackNetwork.signalingThread.execute(() -> statsObserver.onComplete(legacyStats(track)));
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        LoopbackNetwork.signalingThread.execute(() -> callback.onStatsDelivered(standardStats()));
    }

    private StatsReport[] legacyStats(MediaStreamTrack selector) {
        double timestamp = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<>();
        for (RtpSender sender : senders) {
            MediaStreamTrack track = sender.track();
            if (track == null || selector != null && selector != track) {
                continue;
            }
            LoopbackNetwork.Route route = routes.get(sender);
            List<StatsReport.Value> values = new ArrayList<>();
            values.add(new StatsReport.Value("ssrc", String.valueOf(sender.ssrc)));
            values.add(new StatsReport.Value("mediaType", track.kind()));
            values.add(new StatsReport.Value("googTrackId", track.id()));
            values.add(new StatsReport.Value("googCodecName", codecName(localDescription, track.kind())));
            synchronized (route != null ? route : this) {
                values.add(new StatsReport.Value("bytesSent", String.valueOf(route != null ? route.bytes : 0)));
                values.add(new StatsReport.Value("packetsSent", String.valueOf(route != null ? (route.bytes + 1199) / 1200 : 0)));
                if (route != null) {
                    values.add(new StatsReport.Value("framesEncoded", String.valueOf(route.frames)));
                    values.add(new StatsReport.Value("googFrameWidthSent", String.valueOf(route.width)));
                    values.add(new StatsReport.Value("googFrameHeightSent", String.valueOf(route.height)));
                    values.add(new StatsReport.Value("googRtt", String.valueOf(2 * route.transitNs / 1000000L)));
                }
            }
            reports.add(new StatsReport("ssrc_" + sender.ssrc + "_send", "ssrc", timestamp, values.toArray(new StatsReport.Value[0])));
        }
        for (LoopbackNetwork.Route route : incoming) {
            if (selector != null && selector != route.remoteTrack) {
                continue;
            }
            List<StatsReport.Value> values = new ArrayList<>();
            synchronized (route) {
                values.add(new StatsReport.Value("ssrc", String.valueOf(route.ssrc)));
                values.add(new StatsReport.Value("mediaType", MediaStreamTrack.VIDEO_TRACK_KIND));
                values.add(new StatsReport.Value("googTrackId", route.remoteTrack.id()));
                values.add(new StatsReport.Value("googCodecName", codecName(remoteDescription, MediaStreamTrack.VIDEO_TRACK_KIND)));
                values.add(new StatsReport.Value("bytesReceived", String.valueOf(route.bytes)));
                values.add(new StatsReport.Value("packetsReceived", String.valueOf((route.bytes + 1199) / 1200)));
                values.add(new StatsReport.Value("framesDecoded", String.valueOf(route.frames)));
                values.add(new StatsReport.Value("googFrameWidthReceived", String.valueOf(route.width)));
                values.add(new StatsReport.Value("googFrameHeightReceived", String.valueOf(route.height)));
            }
            reports.add(new StatsReport("ssrc_" + route.ssrc + "_recv", "ssrc", timestamp, values.toArray(new StatsReport.Value[0])));
        }
        return reports.toArray(new StatsReport[0]);
    }

    private RTCStatsReport standardStats() {
        long timestampUs = System.currentTimeMillis() * 1000L;
        long now = System.nanoTime();
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        long bytesSent = dataBytesSent;
        long bytesReceived = dataBytesReceived;
        long transitNs = 0;
        for (Map.Entry<RtpSender, LoopbackNetwork.Route> entry : routes.entrySet()) {
            LoopbackNetwork.Route route = entry.getValue();
            Map<String, Object> members = new LinkedHashMap<>();
            synchronized (route) {
                bytesSent += route.bytes;
                transitNs = Math.max(transitNs, route.transitNs);
                members.put("ssrc", route.ssrc);
                members.put("kind", MediaStreamTrack.VIDEO_TRACK_KIND);
                members.put("bytesSent", route.bytes);
                members.put("framesEncoded", route.frames);
                members.put("frameWidth", route.width);
                members.put("frameHeight", route.height);
            }
            String id = "OT01V" + route.ssrc;
            stats.put(id, new RTCStats(timestampUs, "outbound-rtp", id, members));
        }
        for (LoopbackNetwork.Route route : incoming) {
            Map<String, Object> members = new LinkedHashMap<>();
            synchronized (route) {
                bytesReceived += route.bytes;
                members.put("ssrc", route.ssrc);
                members.put("kind", MediaStreamTrack.VIDEO_TRACK_KIND);
                members.put("bytesReceived", route.bytes);
                members.put("framesDecoded", route.frames);
                members.put("frameWidth", route.width);
                members.put("frameHeight", route.height);
            }
            String id = "IT01V" + route.ssrc;
            stats.put(id, new RTCStats(timestampUs, "inbound-rtp", id, members));
        }
        if (remoteCandidateSeen) {
            Map<String, Object> members = new LinkedHashMap<>();
            members.put("state", peer != null ? "succeeded" : closed ? "failed" : "in-progress");
            members.put("nominated", peer != null);
            members.put("bytesSent", bytesSent);
            members.put("bytesReceived", bytesReceived);
            members.put("currentRoundTripTime", 2.0 * transitNs / 1e9);
            if (statsTimeNs != 0 && now > statsTimeNs) {
                members.put("availableOutgoingBitrate", (bytesSent - statsBytesSent) * 8.0 * 1e9 / (now - statsTimeNs));
            }
            String id = "CP" + token + "_" + remoteToken;
            stats.put(id, new RTCStats(timestampUs, "candidate-pair", id, members));
        }
        statsTimeNs = now;
        statsBytesSent = bytesSent;
        Map<String, Object> members = new LinkedHashMap<>();
        members.put("dataChannelsOpened", dataChannelsOpened);
        stats.put("P", new RTCStats(timestampUs, "peer-connection", "P", members));
        return new RTCStatsReport(timestampUs, stats);
    }

    /** The first codec of a description's section of that kind. */
    private static String codecName(SessionDescription description, String kind) {
        if (description == null) {
            return "";
        }
        for (String[] section : parseSections(description.description)) {
            if (section[0].equals(kind) && section[2] != null) {
                Matcher codec = Pattern.compile("a=rtpmap:\\d+ ([^/\\s]+)").matcher(section[2]);
                if (codec.find()) {
                    return codec.group(1);
                }
            }
        }
        return "";
    }

    /**
     * As WebRTC does, changes made before the application reacts fire one negotiation-needed event,
     * not one each; the next offer set locally covers them.
     */
    private boolean negotiationPending;

    private void negotiationNeeded() {
        if (negotiationPending) {
            return;
        }
        negotiationPending = true;
        LoopbackNetwork.signalingThread.execute(() -> {
            if (!closed && negotiationPending) {
                observer.onRenegotiationNeeded();
            }
        });
    }

    // ---- states and closing

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            Logging.log(Logging.Severity.LS_INFO, "PeerConnection", token + ": Signaling state -> " + state);
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void setIceState(IceConnectionState state) {
        if (iceConnectionState != state) {
            Logging.log(Logging.Severity.LS_INFO, "PeerConnection", token + ": ICE connection state -> " + state);
            iceConnectionState = state;
            observer.onIceConnectionChange(state);
        }
    }

    private void setConnectionState(PeerConnectionState state) {
        if (connectionState != state) {
            Logging.log(Logging.Severity.LS_INFO, "PeerConnection", token + ": Connection state -> " + state);
            connectionState = state;
            observer.onConnectionChange(state);
        }
    }

    private void setGatheringState(IceGatheringState state) {
        if (iceGatheringState != state) {
            Logging.log(Logging.Severity.LS_INFO, "PeerConnection", token + ": ICE gathering state -> " + state);
            iceGatheringState = state;
            observer.onIceGatheringChange(state);
        }
    }

    public void close() {
        call(() -> {
            if (closed) {
                return null;
            }
            closed = true;
            LoopbackNetwork.unregister(token);
            for (RtpSender sender : senders) {
                unsendTrack(sender);
            }
            for (DataChannel channel : dataChannels) {
                channel.close();
            }
            PeerConnection other = peer;
            peer = null;
            setSignalingState(SignalingState.CLOSED);
            setIceState(IceConnectionState.CLOSED);
            setConnectionState(PeerConnectionState.CLOSED);
            if (other != null) {
                other.peerLeft();
            }
            return null;
        });
    }

    /** The event log of this connection: the stand-in keeps the file descriptor while logging. */
    private int rtcEventLogFd = -1;

    public boolean startRtcEventLog(int fileDescriptor, int maxSizeBytes) {
        if (closed || fileDescriptor < 0 || maxSizeBytes <= 0) {
            return false;
        }
        rtcEventLogFd = fileDescriptor;
        return true;
    }

    public void stopRtcEventLog() {
        rtcEventLogFd = -1;
    }

    /** The joined peer closed: media stops and the transport is lost. */
    private void peerLeft() {
        if (closed) {
            return;
        }
        for (RtpSender sender : new ArrayList<>(sent.keySet())) {
            unsendTrack(sender);
        }
        peer = null;
        setIceState(IceConnectionState.DISCONNECTED);
        setConnectionState(PeerConnectionState.DISCONNECTED);
    }

    /** Runs an operation on the signaling thread and waits for it, as WebRTC's proxies do. */
    private static <T> T call(Callable<T> operation) {
        try {
            if (Thread.currentThread().getName().equals("signaling_thread")) {
                return operation.call();
            }
            Future<T> future = LoopbackNetwork.signalingThread.submit(operation);
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
