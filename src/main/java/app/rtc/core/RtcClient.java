/*
 * Connects a WebRTC call for one peer to a signaling channel. Incoming messages are sorted by
 * their type field and handed to a weakly held listener as remote descriptions, ICE candidates or
 * commands, and invalid messages are logged and dropped. Outgoing offers, answers and batched
 * local ICE candidates are built as JSON and sent through signalingBlock from the looper executor.
 * Local candidates gather in pendingIceCandidates, and each addition posts a delayed action that
 * moves onto the executor and sends everything queued so far as one candidatearray message.
 * setPeerConfiguration starts the executor, and stopExecutor stops it.
 */
package app.rtc.core;

import app.dispatch.Logger2;

import app.bridge.FlagOption;
import app.callbacks.ListenerCall;

import android.text.TextUtils;

import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.client.dependencies.webrtc.activities.DispatchRunnable;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.core.managers.ChannelMarker;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.IceServer;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.BackgroundExecutor;
import utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class RtcClient extends AudioComponent implements ChannelMarker {
    private static final String OFFER_TYPE = "offer";
    private static final String ANSWER_TYPE = "answer";
    private static final String CANDIDATE_TYPE = "candidate";
    private static final String CANDIDATE_ARRAY_TYPE = "candidatearray";
    private static final String COMMAND_TYPE = "command";

    /**
     * Held weakly, so the listener can be collected while this client lives; every use unwraps it
     * and skips the call when it is gone.
     */
    private WeakReference<RtcListener> listenerRef;
    private final LooperExecutor executor;
    private final String peerId;
    private final Blocks.Block finishedBlock;
    private final Blocks.BlockWithObject<AssistanceOutgoingMessage> signalingBlock;
    private final BlockCallback callback;
    /**
     * Guarded by its own monitor in both queueLocalIceCandidate and flushCandidates, so adding and
     * draining never interleave.
     */
    private final Vector<IceCandidate> pendingIceCandidates = new Vector<>();

    public RtcClient(String peerId, RtcListener listener, LooperExecutor executor, Blocks.BlockWithObject signalingBlock, BlockCallback callback, Blocks.Block block) {
        this.listenerRef = Utilities.weakWrapObject(listener);
        this.executor = executor;
        this.peerId = peerId;
        this.finishedBlock = block;
        this.signalingBlock = signalingBlock;
        this.callback = callback;
    }

    /**
     * Starts the executor first, then converts each server into a WebRTC ICE server with a secure
     * TLS certificate policy; a null server list gives a config with an empty list.
     */
    public final void setPeerConfiguration(AssistanceStarted assistanceStarted, boolean enabled) {
        executor.requestStart();
        ArrayList iceServers = new ArrayList();
        List<IceServer> servers = assistanceStarted.iceServers;
        if (servers != null) {
            Iterator<IceServer> it = servers.iterator();
            while (it.hasNext()) {
                IceServer next = it.next();
                iceServers.add(new PeerConnection.IceServer(next.getUrl().toString(), next.getUsername(), next.getCredential(), PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            }
        }
        PeerConfig peerConfig = new PeerConfig(iceServers, peerId, enabled);
        // The config reaches the listener only if it is still alive; otherwise it is dropped
        // without notice.
        runOnListener(new ListenerCall(10, peerConfig));
    }

    public final void stopExecutor() {
        Logger2.info(this, "Stopping executor.");
        executor.requestStop();
    }

    public final String getPeerId() {
        return peerId;
    }

    /**
     * Reads candidate, id and label from the JSON; the first missing field is logged and null is
     * returned. The keys match those written by flushCandidates, so incoming and outgoing
     * candidates share one shape.
     */
    public final IceCandidate parseIceCandidate(JSONObject jsonObject) {
        String sdp = JsonUtils.optString(jsonObject, CANDIDATE_TYPE, null);
        if (TextUtils.isEmpty(sdp)) {
            Logger2.error(this, "Failed to create ICE candidate: missing 'candidate'.");
            return null;
        }
        String sdpMid = JsonUtils.optString(jsonObject, "id", null);
        if (TextUtils.isEmpty(sdpMid)) {
            Logger2.error(this, "Failed to create ICE candidate: missing 'id'.");
            return null;
        }
        Integer label = JsonUtils.optInteger("label", jsonObject);
        if (label != null) {
            return new IceCandidate(sdpMid, label, sdp);
        }
        Logger2.error(this, "Failed to create ICE candidate: missing 'label'.");
        return null;
    }

    public final void handleMessage(AssistanceMessage assistanceMessage) {
        // A payload with no type yields the empty string, which falls to the default branch and is
        // logged as unsupported.
        String type = JsonUtils.getString(assistanceMessage.payload, "type", "");
        StringBuilder stringBuilder = new StringBuilder("Handling incoming message. [type = '");
        stringBuilder.append(type).append("']");
        Logger2.debug(this, stringBuilder.toString());
        RtcListener rtcListener;
        String targetString;
        String targetValue;
        IceCandidate candidate;
        List<IceCandidate> candidateList;
        switch (type) {
            case ANSWER_TYPE:
                // An answer without sdp is logged and dropped; otherwise the listener must be a
                // CallActivity, because it is cast to one here.
                targetString = JsonUtils.optString(assistanceMessage.payload, "sdp", null);
                if (!TextUtils.isEmpty(targetString)) {
                    rtcListener = (RtcListener) Utilities.unwrapObject(this.listenerRef);
                    if (rtcListener != null) {
                        String target = targetString;
                        ((CallActivity) rtcListener).setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, target));
                    }
                    break;
                } else {
                    Logger2.error(this, "Failed to handle incoming answer message: missing 'sdp'.");
                    return;
                }
            case OFFER_TYPE:
                targetString = JsonUtils.optString(assistanceMessage.payload, "sdp", null);
                if (!TextUtils.isEmpty(targetString)) {
                    rtcListener = (RtcListener) Utilities.unwrapObject(this.listenerRef);
                    if (rtcListener != null) {
                        String target = targetString;
                        ((CallActivity) rtcListener).setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, target));
                    }
                    break;
                } else {
                    Logger2.error(this, "Failed to handle incoming offer message: missing 'sdp'.");
                    return;
                }
            case CANDIDATE_TYPE:
                // A single candidate that fails parsing is logged and dropped, and one that parses
                // goes to the listener only while it is alive.
                candidate = parseIceCandidate(assistanceMessage.payload);
                if (candidate == null) {
                    Logger2.error(this, "Failed to handle incoming candidate message: ICE candidate creation failed.");
                    return;
                }
                rtcListener = (RtcListener) Utilities.unwrapObject(this.listenerRef);
                if (rtcListener != null) {
                    rtcListener.onIceCandidate(candidate);
                    break;
                }
                break;
            case COMMAND_TYPE:
                // Commands need a non-empty subtype; without one the whole message is dropped.
                String subtype = JsonUtils.getString(assistanceMessage.payload, "subtype", "");
                if (TextUtils.isEmpty(subtype)) {
                    Logger2.error(this, "Failed to handle incoming command message: missing 'subtype'.");
                    return;
                }

                // The command value is read from 'action' first, then from 'value'.
                String strValue = JsonUtils.optString(assistanceMessage.payload, "action", null);
                if (!TextUtils.isEmpty(strValue)) {
                    targetValue = strValue;
                } else {
                    JSONObject commandObject = assistanceMessage.payload;
                    strValue = JsonUtils.optString(commandObject, "value", null);
                    if (!TextUtils.isEmpty(strValue)) {
                        targetValue = strValue;
                    } else {
                        // When neither field is a non-empty string, the raw action and then the
                        // raw value are turned into text with String.valueOf, each only if
                        // optBoolean reports true for it.
                        if (JsonUtils.optBoolean(commandObject, "action", false)) {
                            targetValue = String.valueOf(JsonUtils.opt(commandObject, "action", null));
                        } else if (JsonUtils.optBoolean(commandObject, "value", false)) {
                            targetValue = String.valueOf(JsonUtils.opt(commandObject, "value", null));
                        } else {
                            targetValue = null;
                        }
                    }
                }
                // No usable value in any of the four places means the command is logged and
                // dropped.
                if (TextUtils.isEmpty(targetValue)) {
                    Logger2.error(this, "Failed to handle incoming command message: missing 'action'.");
                    return;
                }

                rtcListener = (RtcListener) Utilities.unwrapObject(this.listenerRef);
                if (rtcListener != null) {
                    rtcListener.onCommand(subtype, targetValue);
                }
                break;
            case CANDIDATE_ARRAY_TYPE:
                // Parse the 'sdp' array into a list of ICE candidates.
                candidateList = null;
                JSONArray sdpArray = JsonUtils.optJSONArray("sdp", assistanceMessage.payload);
                if (sdpArray == null) {
                    Logger2.error(this, "Failed to create ICE candidates: missing 'sdp'.");
                } else {
                    candidateList = new ArrayList<>();
                    // Entries that are not objects or fail parsing are skipped with a warning, and
                    // the rest are kept in array order.
                    for (int index = 0; index < sdpArray.length(); index++) {
                        JSONObject candidateObject = JsonUtils.optJSONObject(sdpArray, index);
                        if (candidateObject == null) {
                            Logger2.warning(this, "Skipping index while creating ICE candidates: missing content.");
                        } else {
                            IceCandidate parsedCandidate = parseIceCandidate(candidateObject);
                            if (parsedCandidate == null) {
                                Logger2.warning(this, "Skipping index while creating ICE candidates: ICE candidate creation failed.");
                            } else {
                                candidateList.add(parsedCandidate);
                            }
                        }
                    }
                }
                // An array with no valid candidate is treated like a missing one, so nothing
                // reaches the listener.
                if (candidateList == null || candidateList.isEmpty()) {
                    Logger2.error(this, "Failed to handle incoming candidate array message: ICE candidates creation failed.");
                    return;
                }

                rtcListener = (RtcListener) Utilities.unwrapObject(this.listenerRef);
                if (rtcListener != null) {
                    Iterator<IceCandidate> iterator = candidateList.iterator();
                    while (iterator.hasNext()) {
                        rtcListener.onIceCandidate(iterator.next());
                    }
                }
                break;
            default:
                Logger2.debug(this, "Failed to handle incoming message: unsupported type. [type = '" + type + "']");
                break;
        }
    }

    /**
     * Passes the mute flag to the listener through FlagOption; it is dropped if the listener is
     * gone.
     */
    public final void setMuted(boolean flag) {
        runOnListener(new FlagOption(flag, 23));
    }

    public final void notifyStopped() {
        // Inform listener of stopped client.
        RtcListener rtcListener = (RtcListener) Utilities.unwrapObject(listenerRef);
        if (rtcListener != null) {
            rtcListener.onStopped();
        }
    }

    public final void enqueueCallback(boolean flag, Blocks.Block block) {
        // The DispatchRunnable runs later on the looper executor, not on the caller's thread.
        executor.execute(new DispatchRunnable(this, flag, block, 2));
    }

    public final void invokeFinishedBlock() {
        // The finished block runs on the looper executor through RtcAction with type 0.
        executor.execute(new RtcAction(this, 0));
    }

    public final void sendAnswer(SessionDescription description) {
        // Type 0 makes SessionDescriptionAction send the description as an answer from the
        // executor.
        executor.execute(new SessionDescriptionAction(this, description, 0));
    }

    /**
     * Applies the block to the listener only while it is alive; otherwise the call is silently
     * skipped.
     */
    public final void runOnListener(Executor.ExecutorBlock block) {
        RtcListener rtcListener = (RtcListener) Utilities.unwrapObject(listenerRef);
        if (rtcListener != null) {
            block.a_5(rtcListener);
        }
    }

    /**
     * Each call posts its own delayed flush, so three candidates queued within 300 ms go out
     * together in the first flush, and the later flushes find the queue empty and send nothing.
     */
    public final void queueLocalIceCandidate(IceCandidate candidate) {
        Logger2.debug(this, "sendLocalIceCandidate");
        synchronized (this.pendingIceCandidates) {
            this.pendingIceCandidates.add(candidate);
        }
        // Candidates are batched and flushed after a short delay.
        BackgroundExecutor.postDelayed(new RtcAction(this, 1), 300L);
    }

    public final void sendOffer(SessionDescription description) {
        // Any type other than 0 makes SessionDescriptionAction send the description as an offer.
        executor.execute(new SessionDescriptionAction(this, description, 1));
    }

    /**
     * Does nothing when no finished block was given.
     */
    public static void runFinished(RtcClient RTCClient) {
        Blocks.Block block = RTCClient.finishedBlock;
        if (block != null) {
            block.b();
        }
    }

    /**
     * Builds {sdp, type: "offer"} addressed to this peer; the type field is always "offer", while
     * the log line shows the description's own type.
     */
    public static void postOfferMessage(RtcClient RTCClient, SessionDescription sessionDescription) {
        Object[] formatArgs = new Object[1];
        formatArgs[0] = sessionDescription.type;
        Logger2.info(RTCClient, String.format(Locale.US, "Sending local session description. [type = '%s']", formatArgs));
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "sdp", sessionDescription.description);
        JsonUtils.put(jsonObject, "type", OFFER_TYPE);

        AssistanceOutgoingMessage assistanceOutgoingMessage = new AssistanceOutgoingMessage(RTCClient.peerId, jsonObject);
        RTCClient.signalingBlock.a_5(assistanceOutgoingMessage);
    }

    /**
     * Same message shape as postOfferMessage, but with the type field always set to "answer".
     */
    public static void postAnswerMessage(RtcClient RTCClient, SessionDescription sessionDescription) {
        Object[] formatArgs = new Object[1];
        formatArgs[0] = sessionDescription.type;
        Logger2.info(RTCClient, String.format(Locale.US, "Sending local session description. [type = '%s']", formatArgs));
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "sdp", sessionDescription.description);
        JsonUtils.put(jsonObject, "type", ANSWER_TYPE);

        AssistanceOutgoingMessage assistanceOutgoingMessage = new AssistanceOutgoingMessage(RTCClient.peerId, jsonObject);
        RTCClient.signalingBlock.a_5(assistanceOutgoingMessage);
    }


    /**
     * Drains every queued candidate under the lock into one JSON array and sends it as a single
     * candidatearray message.
     */
    public static void flushCandidates(RtcClient RTCclient) {
        JSONArray candidateArray = new JSONArray();
        synchronized (RTCclient.pendingIceCandidates) {
            if (RTCclient.pendingIceCandidates.isEmpty()) {
                // An empty queue returns without sending, so the extra flushes posted for
                // candidates already sent cost nothing.
                return;
            }
            int size = RTCclient.pendingIceCandidates.size();
            Logger2.debug(RTCclient, "sendLocalIceCandidate sending really:" + size);
            for (int i = 0; i < size; i++) {
                // Removing from the head keeps candidates in the order they were queued, and
                // holding the lock keeps the size read above valid for the whole loop.
                IceCandidate candidate = RTCclient.pendingIceCandidates.remove(0);
                JSONObject candidateObject = new JSONObject();
                JsonUtils.put(candidateObject, "type", CANDIDATE_TYPE);
                // Uses the label, id and candidate keys that parseIceCandidate reads on the
                // receiving side.
                JsonUtils.put(candidateObject, "label", candidate.sdpMLineIndex);
                JsonUtils.put(candidateObject, "id", candidate.sdpMid);
                JsonUtils.put(candidateObject, "candidate", candidate.sdp);
                candidateArray.put(candidateObject);
            }
        }

        // The message is built and sent after the lock is released, so signaling does not block
        // threads that are queuing candidates.
        JSONObject sdpObject = new JSONObject();
        JsonUtils.put(sdpObject, "type", CANDIDATE_ARRAY_TYPE);
        JsonUtils.put(sdpObject, "sdp", candidateArray);
        RTCclient.signalingBlock.a_5(new AssistanceOutgoingMessage(RTCclient.peerId, sdpObject));
    }

    public static void queueCandidateFlush(RtcClient RTCClient) {
        // Moves the flush from the background executor onto the looper executor, where offers and
        // answers are sent too.
        RTCClient.executor.execute(new RtcAction(RTCClient, 2));
    }

    public static void notifyCallback(RtcClient RTCClient, boolean flag, Blocks.Block block) {
        // Forwards the flag and block to the BlockCallback given to the constructor.
        RTCClient.callback.onBlockResult(flag, block);
    }

    @Override
    public final String getName() {
        return "ActyRTCClient";
    }
}
