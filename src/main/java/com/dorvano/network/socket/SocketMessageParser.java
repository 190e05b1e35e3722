/*
 * Turns raw socket event arguments into SocketResult values, using one parser instance per event
 * type. execute forwards the raw argument array to the owner's observers inside a
 * SocketMessageBlock. parse switches on the stored type: it reads JSON fields for the known events
 * and leaves three of them to subclass hooks. The owner is held weakly, so once the manager is
 * collected execute does nothing.
 */
package com.dorvano.network.socket;

import android.text.TextUtils;

import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.AssistanceStartSession;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.NamedValue;
import com.dorvano.data.Peer;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import agreements.Agreement;
import agreements.FeatureType;
import agreements.FeatureEntry;

public abstract class SocketMessageParser implements Blocks.BlockWithOptionalArray {

    protected final SocketEvent type;
    /**
     * Weak so that a parser held in the controller's handler table does not keep its SocketManager
     * alive.
     */
    private final WeakReference<SocketManager> owner;

    public SocketMessageParser(SocketManager owner, SocketEvent type) {
        this.type = type;
        this.owner = new WeakReference<>(owner);
    }

    public final SocketManager getOwner() {
        return this.owner.get();
    }

    /**
     * Hands the event's arguments to the owner's listeners, as the controller's dispatch does.
     */
    @Override
    public void execute(Object[] data) {
        SocketManager owner = getOwner();
        if (owner != null) {
            SocketManager.getListeners(owner).notifyObservers(new SocketMessageBlock(0, this, owner, data), true);
        }
    }

    /**
     * A null from JsonUtils.toJsonObject is replaced with an empty JSONObject, so callers never
     * get null and each field lookup falls back to its default.
     */
    public static JSONObject asJson(Object arg) {
        JSONObject json = JsonUtils.toJsonObject(arg);
        return json != null ? json : new JSONObject();
    }

    /**
     * Cases that break share one exit that pairs payload1 with msgId; the other cases return their
     * own SocketResult.
     */
    public SocketResult parse(Object arg) {
        Object payload1;
        String msgId;
        switch (this.type) {
            case CHAT_ROOM_MESSAGE_RECEIVED:
                return onChatRoomMessageReceived(asJson(arg));
            case CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED: {
                JSONObject json = asJson(arg);
                msgId = JsonUtils.getString(json, "msgid", null);
                payload1 = TranslationSettings.fromJson(json, false);
                break;
            }
            case ASSISTANCE_STARTED:
                return onAssistanceStarted(asJson(arg));
            case ASSISTANCE_STOPPED:
                return onAssistanceStopped(asJson(arg));
            case ASSISTANCE_START_REQUESTED: {
                JSONObject json = asJson(arg);
                JSONArray privacyOptions = JsonUtils.getArray("privacy_options", json);
                // A missing privacy_options array counts as zero entries and leaves options2 null;
                // an entry can only be added inside the loop, which runs only when count > 0 and
                // options2 has been allocated.
                int count = privacyOptions == null ? 0 : privacyOptions.length();
                ArrayList<FeatureEntry> options2 = count == 0 ? null : new ArrayList<>(count);
                for (int i = 0; i < count; ++i) {
                    FeatureEntry option = null;
                    JSONObject item = JsonUtils.getObjectAt(privacyOptions, i);
                    if (item != null) {
                        String id = JsonUtils.getString(item, "id", null);
                        String name = JsonUtils.getString(item, "text", null);
                        // Entries without an id or a text are dropped. Example: {id:"a",
                        // text:"Camera", type:"media"} becomes a MULTIMEDIA entry, and the same
                        // entry with no type or any other type becomes PRIVACY.
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                            String typeValue = JsonUtils.getString(item, "type", null);
                            FeatureType optionType = Objects.equals(typeValue, "media")
                                    ? FeatureType.MULTIMEDIA
                                    : FeatureType.PRIVACY;
                            option = new FeatureEntry(id, name, optionType);
                        }
                    }
                    if (option != null) {
                        options2.add(option);
                    }
                }
                // An empty or fully invalid list gives no Agreement, so the session carries null
                // rather than an empty agreement.
                Agreement agreement = options2 == null || options2.isEmpty() ? null : new Agreement(options2);
                Peer operator = ErrorParser.parseUser("operatorName", json);
                AssistanceStartSession session = new AssistanceStartSession(agreement, operator);
                return new SocketResult(session, null);
            }
            case ASSISTANCE_MEETING_STARTED: {
                JSONObject json = asJson(arg);
                payload1 = JsonUtils.getString(json, "meetingid", null);
                msgId = null;
                break;
            }
            case CHAT_ROOM_MESSAGE_UPDATED: {
                JSONObject json = asJson(arg);
                msgId = JsonUtils.getString(json, "msgid", null);
                String chatMsgId = JsonUtils.getString(json, "chatmsgid", null);
                payload1 = null;
                // The payload is set only when chatmsgid is present and MessageStatus.fromValue
                // recognises the status; otherwise the result carries msgId with a null payload.
                if (chatMsgId != null) {
                    String statusValue = JsonUtils.getString(json, "status", null);
                    MessageStatus status = MessageStatus.fromValue(statusValue);
                    if (status != null) {
                        payload1 = new NamedValue(chatMsgId, status);
                    }
                }
                break;
            }
            case ASSISTANCE_MESSAGE_RECEIVED: {
                JSONObject json = asJson(arg);
                msgId = JsonUtils.getString(json, "msgid", null);
                String sender = JsonUtils.getString(json, "sender", null);
                payload1 = null;
                if (sender != null) {
                    String msg = JsonUtils.getString(json, "msg", null);
                    // msg holds a JSON object encoded as a string, so it is parsed a second time;
                    // a sender whose msg will not parse gives a null payload.
                    JSONObject item = JsonUtils.parseObject(msg);
                    if (item != null) {
                        payload1 = new AssistanceMessage(sender, item);
                    }
                }
                break;
            }
            default:
                payload1 = arg;
                // The message id is read only when the raw argument is already a JSONObject; for
                // any other type castOrNull hands null to parseMessageId.
                msgId = ErrorParser.parseMessageId(Utilities.castOrNull(JSONObject.class, arg));
                break;
        }

        return new SocketResult(payload1, msgId);
    }

    public abstract SocketResult onChatRoomMessageReceived(JSONObject json);

    public abstract SocketResult onAssistanceStarted(JSONObject json);

    public abstract SocketResult onAssistanceStopped(JSONObject json);
}
