/*
 * Relays WebRTC signaling between the local peer connection and one remote peer over the app's
 * message channel. Incoming protocol messages reach onMessage and the onRemote* callbacks. They
 * are parsed from JSON into SDP descriptions, ICE candidates or commands and passed to a weakly
 * held SignalingEvents listener. Outgoing offers, answers and batched candidates are built as JSON
 * and handed to the injected send block on the looper executor. Close and pause requests go to the
 * injected stop and pause blocks on that same executor. connect starts the executor, reports ICE
 * server parameters and registers for incoming messages, and disconnect stops the executor.
 */
package com.dorvano.client.utilities;

import android.os.Handler;

import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.core.utilities.MessageHandler;
import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.AssistanceOutgoingProtocolMessage;
import com.dorvano.data.IceServer;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class ActyRTCClient extends AppObject implements AppRTCClient, MessageHandler.MsgInterface {
    private final String _otherPeerName;
    /**
     * Receives every outgoing protocol message, always addressed to _otherPeerName, and is invoked
     * from tasks run on _executor.
     */
    private final Blocks.BlockWithOptionalObject<AssistanceOutgoingProtocolMessage> _sendMessageBlock;
    private final Blocks.Block _pauseBlock;
    /**
     * Receives the failure flag and completion block passed to sendAcdCloseSession.
     */
    private final OnStopBlock _stopBlock;

    @Override
    public String getOtherPeerName() {
        return _otherPeerName;
    }

    public Blocks.BlockWithOptionalObject<AssistanceOutgoingProtocolMessage> getSendMessageBlock() {
        return _sendMessageBlock;
    }

    public Blocks.Block getPauseBlock() {
        return _pauseBlock;
    }

    public OnStopBlock getStopBlock() {
        return _stopBlock;
    }

    /**
     * The listener is held weakly, so this client does not keep it alive. Once it is collected,
     * getEvents returns null and sendEvent drops events.
     */
    private WeakReference<AppRTCClient.SignalingEvents> _events;
    public AppRTCClient.SignalingEvents getEvents() {
        return Utilities.unwrapObject(_events);
    }
    public void setEvents(AppRTCClient.SignalingEvents events) {
        _events = Utilities.weakWrapObject(events);
    }

    private final LooperExecutor _executor;

    public ActyRTCClient(String otherPeerName, AppRTCClient.SignalingEvents events, LooperExecutor executor,  Blocks.BlockWithOptionalObject<AssistanceOutgoingProtocolMessage> sendMessageBlock, OnStopBlock stopBlock, Blocks.Block pauseBlock) {
        _events = Utilities.weakWrapObject(events);
        _executor = executor;
        _otherPeerName = otherPeerName;
        _pauseBlock = pauseBlock;
        _sendMessageBlock = sendMessageBlock;
        _stopBlock = stopBlock;
    }

    /**
     * Runs the event block synchronously on the calling thread, and only while the listener is
     * still reachable. Otherwise the event is silently discarded.
     */
    protected void sendEvent(Executor.ExecutorBlock<AppRTCClient.SignalingEvents> eventBlock) {
        AppRTCClient.SignalingEvents events = getEvents();
        if (events != null) {
            eventBlock.execute(events);
        }
    }

    @Override
    public void onMessage(MessageHandler.Message msg) {
        JSONObject msgData = msg._content;
        String type = JSON.getString(msgData, "type");
        Logger.logDebug(this, "onMessage type:"+type);
        // Dispatches on the "type" field. Any unrecognised type falls through to default and is
        // ignored.
        switch (type) {
            case "offer":
            {
                String sdp = JSON.getString(msgData, "sdp");
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, sdp);
                Logger.logDebug(getLogTag(), "WEBRTC ZEM: onMessage type:"+type+" setting Remote Description: ");
                sendEvent((e) -> {
                    e.onRemoteDescription(sessionDescription);
                });
                break;
            }
            case "answer":
            {
                String sdp = JSON.getString(msgData, "sdp");
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
                Logger.logDebug(getLogTag(), "onMessage type:"+type);
                Logger.logDebug(getLogTag(), "WEBRTC ZEM: onMessage type:"+type+" setting Remote Description");
                sendEvent((e) -> {
                    e.onRemoteDescription(sessionDescription);
                });
                break;
            }
            case "candidate":
            {
                // Reads the same fields that sendLocalIceCandidate writes: candidate text under
                // "candidate", media id under "id" and m-line index under "label".
                String sdp = JSON.getString(msgData, "candidate");
                String id = JSON.getString(msgData, "id");
                int label = JSON.getInteger(msgData, "label");
                IceCandidate candidate = new IceCandidate(id, label, sdp);
                sendEvent((e) -> {
                    e.onRemoteIceCandidate(candidate);
                });
                break;
            }
            case "candidatearray":
            {
                // This is the batched form produced by sendLocalIceCandidate: the array sits under
                // the "sdp" key, and each element carries the single-candidate fields. Each
                // element is raised as its own onRemoteIceCandidate event, in array order.
                JSONArray candidateArray = JSON.getJSONArray(msgData, "sdp");
                for (int i = 0; i < candidateArray.length(); i++) {
                    JSONObject msgCandidate = JSON.getJSONObject(candidateArray, i);
                    String sdp = JSON.getString(msgCandidate, "candidate");
                    String id = JSON.getString(msgCandidate, "id");
                    int label = JSON.getInteger(msgCandidate, "label");
                    IceCandidate candidate = new IceCandidate(id, label, sdp);
                    sendEvent((e) -> {
                        e.onRemoteIceCandidate(candidate);
                    });
                }
                break;
            }
            case "command":
            {
                // The command parameter is resolved in this order: the string "action", then the
                // string "value", then a non-string "action" or "value" converted with
                // String.valueOf, and otherwise null. For example, if both string lookups come
                // back empty and "action" holds a number, that number's string form is passed.
                String command = JSON.getString(msgData, "subtype");
                String action = JSON.optString(msgData, "action");
                if (Strings.isNullOrEmptyString(action)) {
                    action = JSON.optString(msgData, "value");
                    if (Strings.isNullOrEmptyString(action)) {
                        // Fall back to non-string values, converted to their string form
                        if (JSON.hasValue(msgData, "action")) {
                            action = String.valueOf(JSON.opt(msgData, "action"));
                        } else if (JSON.hasValue(msgData, "value")) {
                            action = String.valueOf(JSON.opt(msgData, "value"));
                        } else {
                            action = null;
                        }
                    }
                }
                // An effectively final copy is needed because action is reassigned above, and a
                // lambda can only capture effectively final locals.
                final String ffAction = action;
                sendEvent((e) -> {
                    e.onRemoteCommand(command, ffAction);
                });
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void onRemoteClose(boolean hasConnectionFailed) {
        // The remote close flag is forwarded unchanged as onChannelClose's argument.
        sendEvent((e) -> {
            e.onChannelClose(hasConnectionFailed);
        });
    }

    @Override
    public void onRemotePause() {
        sendEvent((e) -> {
            e.onChannelPause();
        });
    }

    @Override
    public void onRemoteMeetingStarted(String meetingID) {
        sendEvent((e) -> {
            e.onRemoteMeetingStarted(meetingID);
        });
    }

    @Override
    public void onRemoteMeetingStopped() {
        sendEvent((e) -> {
            e.onRemoteMeetingStopped();
        });
    }

    /**
     * Wraps the checked JSONException in a RuntimeException, so the executor lambdas below can
     * build JSON without their own try/catch.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void connect(final AssistanceConfiguration configuration, final boolean initiator) {
        // WEBRTC
        _executor.requestStart();

        // Converts each configured ICE server to the WebRTC form using its URI string, user name,
        // password and the secure TLS certificate policy. A null list yields an empty one.
        List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
        List<IceServer> configurationIceServers = configuration.iceServers;
        if (configurationIceServers != null) {
            for (IceServer iceServer : configurationIceServers) {
                PeerConnection.IceServer pIceServer = new PeerConnection.IceServer(iceServer.getURI().toString(), iceServer.getUserName(), iceServer.getPassword(), PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE);
                iceServers.add(pIceServer);
            }
        }
        // No offer SDP and no pre-known candidates are supplied, so both are null in the
        // parameters.
        SignalingParameters parameters = new SignalingParameters(iceServers, _otherPeerName, initiator, null, null);

        sendEvent((e) -> {
            e.onConnectionParameters(parameters);
        });

        // Incoming messages are routed to onMessage only from this point, which is after the
        // listener has already received the connection parameters.
        MessageHandler.getSharedInstance().setMessageListener(this);
    }

    @Override
    public void disconnect() {
        Logger.logDebug(getLogTag(), "WEBRTC ZEM: disconnect");

        // Stops the executor that connect started.
        _executor.requestStop();
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        // Serialization and sending run on the executor thread, so the send block never runs on
        // the caller's thread here.
        _executor.execute(() -> {
            Logger.logDebug(getLogTag(), "WEBRTC ZEM: sendOfferSdp");
            JSONObject json = new JSONObject();
            jsonPut(json, "sdp", sdp.description);
            jsonPut(json, "type", "offer");
            getSendMessageBlock().execute(new AssistanceOutgoingProtocolMessage(getOtherPeerName(),  json));
        });
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        _executor.execute(() -> {
            Logger.logDebug(getLogTag(), "WEBRTC ZEM: sendAnswerSdp");
            JSONObject json = new JSONObject();
            jsonPut(json, "sdp", sdp.description);
            jsonPut(json, "type", "answer");
            getSendMessageBlock().execute(new AssistanceOutgoingProtocolMessage(getOtherPeerName(),  json));
        });
    }

    /**
     * Pending local candidates are shared between the caller's thread and the executor. All access
     * is guarded by synchronizing on the vector itself.
     */
    private final Vector<IceCandidate> iceCandidateVector = new Vector<>();
    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        Logger.logDebug(getLogTag(), "sendLocalIceCandidate");
        synchronized (iceCandidateVector) {
            iceCandidateVector.add(candidate);
        }

        // Batch candidates gathered within a short delay into a single message
        (new Handler()).postDelayed(() -> {
            _executor.execute(() -> {
                JSONArray jsonArray = new JSONArray();

                synchronized (iceCandidateVector) {
                    if (iceCandidateVector.size() == 0) {
                        return;
                    }

                    // The size is captured once and remove(0) is repeated that many times, which
                    // keeps FIFO order. Because the lock is held, no additions can interleave with
                    // the drain.
                    int sizeToSend = iceCandidateVector.size();
                    Logger.logDebug(getLogTag(), "sendLocalIceCandidate sending really:" + sizeToSend);
                    for (int i = 0; i < sizeToSend; i++) {
                        IceCandidate aIceCandidate = iceCandidateVector.remove(0);
                        JSONObject candidateJson = new JSONObject();
                        jsonPut(candidateJson, "type", "candidate");
                        jsonPut(candidateJson, "label", aIceCandidate.sdpMLineIndex);
                        jsonPut(candidateJson, "id", aIceCandidate.sdpMid);
                        jsonPut(candidateJson, "candidate", aIceCandidate.sdp);
                        jsonArray.put(candidateJson);
                    }
                }

                // The envelope is built and sent after the lock is released, so the send block
                // never runs while holding the vector's monitor.
                JSONObject jsonObj = new JSONObject();
                jsonPut(jsonObj, "type", "candidatearray");
                jsonPut(jsonObj, "sdp", jsonArray);
                getSendMessageBlock().execute(new AssistanceOutgoingProtocolMessage(getOtherPeerName(),  jsonObj));
            });
        }, 300);
    }

    @Override
    public void sendAcdCloseSession(final boolean hasConnectionFailed, final Blocks.Block completionBlock) {
        _executor.execute(() -> {
            // The completion block is passed through to the stop block. Whether and when it runs
            // is up to that block.
            getStopBlock().execute(hasConnectionFailed, completionBlock);
        });
    }

    @Override
    public void sendAcdPauseSession() {
        _executor.execute(() -> {
            // A null pause block makes the request a no-op.
            Blocks.Block pauseBlock = getPauseBlock();
            if (pauseBlock != null) {
                pauseBlock.execute();
            }
        });
    }

    /**
     * Callback for closing a session. It takes whether the connection failed and a completion
     * block supplied by the caller of sendAcdCloseSession.
     */
    public interface OnStopBlock {
        void execute(boolean hasConnectionFailed, Blocks.Block completionBlock);
    }
}
