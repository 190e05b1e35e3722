/*
 * Converts decoded socket payloads into SocketResult objects for chat channel, sign-in, chat room
 * and assistance events. parse() switches on the type field held by the parent
 * SocketMessageParser, turns the payload into JSON through asJson, builds the matching data object
 * and, in most cases, copies the "msgid" field into the result; types it has no case for go to the
 * parent's parse(). The assistance and chat room callbacks override parent hooks and take JSON
 * directly. The chat room path reaches back through the owning SocketManager to its delegate, so
 * it depends on that wiring.
 */
package com.dorvano.network.socket;


import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.OperatorAssistanceStoppedData;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.data.ChatChannelRenamedData;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannel2;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.ExpertRecord;
import com.jackfelle.jfkit.utilities.Utilities;
import utils.DateFormatter;
import utils.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocketResponseParser extends SocketMessageParser
{
    public SocketResponseParser(SocketManager s, SocketEvent c)
    {
        super(s, c);
    }

    @Override
    public final SocketResult parse(@NonNull Object o)
    {
        switch (type) {
            // The channel id is read with "" passed as the default; failures listed under
            // "exceptions" are parsed into a map keyed by email and returned alongside the channel
            // in a ChatChannel2.
            case EXPERT_CHAT_CHANNEL_CREATE_OK: {
                JSONObject json = asJson(o);
                String id = JsonUtils.getString(json, "channelid", "");
                ChatChannel c = new ChatChannel();
                c.setIdentifier(id);
                HashMap<String, com.jackfelle.jfkit.data.Error> error = ErrorParser.parseErrorsByEmail(
                    JsonUtils.optJSONArray("exceptions", json));
                String msgId = JsonUtils.optString(json, "msgid", null);
                return new SocketResult(new ChatChannel2(c, error), msgId);
            }
            // Every failure type shares one shape: the parsed "error" object becomes the result
            // data, which carries no channel information.
            case EXPERT_CHAT_CHANNEL_CREATE_FAILED:
            case EXPERT_CHAT_CHANNEL_ENTER_FAILED:
            case EXPERT_CHAT_CHANNEL_DELETE_FAILED:
            case EXPERT_CHAT_CHANNEL_EXIT_FAILED:
            case EXPERT_CHAT_CHANNEL_QUIT_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_INFO_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_FAILED:
            case EXPERT_CHAT_CHANNEL_JOIN_FAILED:
            case EXPERT_CHAT_CHANNEL_INVITE_FAILED:
            case EXPERT_CHAT_CHANNEL_KICK_FAILED:
            case EXPERT_CHAT_CHANNEL_RENAME_FAILED:
            case EXPERT_CHAT_CHANNEL_UPDATE_FAILED:
            case EXPERT_CHAT_CHANNEL_SEARCH_FAILED: {
                JSONObject json = asJson(o);
                int reason = ErrorParser.NONE;
                String msgId = JsonUtils.optString(json, "msgid", null);
                JSONObject err = JsonUtils.optJSONObject("error", json);
                return new SocketResult(ErrorParser.parseError(err), msgId);
            }
            case EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_OK: {
                JSONObject json = asJson(o);
                JSONArray operators = JsonUtils.optJSONArray("operators", json);
                HashSet<ChannelMember> members = ErrorParser.parseOperators(operators);
                String msgId = JsonUtils.optString(json, "msgid", null);
                // The member set is flattened to an array; a null set stays null.
                return new SocketResult(members != null ? members.toArray(new ChannelMember[]{}) : null, msgId);
            }
            // A deleted channel, and a channel with new messages to fetch, are named by its id.
            case EXPERT_CHAT_CHANNEL_MESSAGE_AVAILABLE:
            case EXPERT_CHAT_CHANNEL_DELETE_OK: {
                JSONObject json = asJson(o);
                int reason = ErrorParser.NONE;
                String msgId = JsonUtils.optString(json, "msgid", null);
                // The channel id is read with null as the default, unlike the create and rename
                // cases that pass "".
                String channelId = JsonUtils.optString(json, "channelid", null);
                return new SocketResult(channelId, msgId);
            }
            case EXPERT_CHAT_CHANNEL_FETCH_INFO_OK: {
                JSONObject json = asJson(o);
                int reason = ErrorParser.NONE;
                String msgId = JsonUtils.optString(json, "msgid", null);
                // parseChannel reads the channel fields from the top level of the response, not
                // from a nested object.
                ChatChannel c = ErrorParser.parseChannel(json);
                return new SocketResult(c, msgId);
            }
            case EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_OK:
            case EXPERT_CHAT_CHANNEL_SEARCH_OK: {
                JSONObject json = asJson(o);
                JSONArray ja = JsonUtils.optJSONArray("channels", json);
                int reason = ErrorParser.NONE;
                HashSet<ChatChannel> jl;
                // An absent "channels" array yields null data rather than an empty array.
                if( ja == null) {
                    jl = null;
                } else {
                    int n = ja.length();
                    // Unparseable entries are dropped and the HashSet merges channels equal under
                    // ChatChannel.equals, so three entries with one unparseable give an array of
                    // at most two, in set order rather than response order.
                    jl = new HashSet<>(n);
                    for( int i = 0; i < n; ++i) {
                        ChatChannel jo = ErrorParser.parseChannel( JsonUtils.objectAt(ja, i));
                        if( jo != null) {
                            jl.add(jo);
                        }
                    }
                }
                String msgId = JsonUtils.optString(json, "msgid", null);
                return new SocketResult(jl != null ? jl.toArray(new ChatChannel[]{}) : null, msgId);
            }
            case EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK: {
                JSONObject json = asJson(o);
                JSONArray messages = JsonUtils.optJSONArray("messages", json);
                int reason = ErrorParser.NONE;
                ArrayList<ChatMessage> m;
                if( messages == null) {
                    m = null;
                } else {
                    int n = messages.length();
                    // An ArrayList keeps the response order of messages, unlike the channel set
                    // above; unparseable entries are skipped, and an absent "messages" array gives
                    // null data.
                    m = new ArrayList<>(n);
                    for( int i = 0; i < n; ++i) {
                        ChatMessage jo = ErrorParser.parseChatMessage( JsonUtils.objectAt(messages, i));
                        if( jo != null) {
                            m.add(jo);
                        }
                    }
                }
                String msgId = JsonUtils.optString(json, "msgid", null);
                return new SocketResult(m != null ? m.toArray(new ChatMessage[]{}) : null, msgId);
            }
            // Join and kick share one result shape: the channel id plus per-email failures from
            // "exceptions".
            case EXPERT_CHAT_CHANNEL_JOIN_OK:
            case EXPERT_CHAT_CHANNEL_KICK_OK: {
                JSONObject json = asJson(o);
                String channelId = JsonUtils.optString(json, "channelid", null);
                HashMap<String, com.jackfelle.jfkit.data.Error> error = ErrorParser.parseErrorsByEmail(
                        JsonUtils.optJSONArray("exceptions", json));
                String msgId = JsonUtils.optString(json, "msgid", null);
                return new SocketResult(new ChannelJoinResult(channelId, error), msgId);
            }
            case EXPERT_CHAT_CHANNEL_RENAME_OK: {
                JSONObject json = asJson(o);
                ChatChannel c = new ChatChannel();
                c.setIdentifier(JsonUtils.getString(json, "channelid", ""));
                // The name may be null when the response has none, while the identifier is read
                // with "" passed as the default.
                c.setName(JsonUtils.optString(json, "name", null));
                int reason = ErrorParser.NONE;
                String msgId = JsonUtils.optString(json, "msgid", null);
                return new SocketResult(c, msgId);
            }
            case EXPERT_CHAT_CHANNEL_MESSAGE_RECEIVED: {
                JSONObject json = asJson(o);
                int reason = ErrorParser.NONE;
                String msgId = JsonUtils.optString(json, "msgid", null);
                // The message sits in a nested "msg" object; the result carries the outer "msgid".
                JSONObject message = JsonUtils.optJSONObject("msg", json);
                ChatMessage m2 = ErrorParser.parseChatMessage(message);
                return new SocketResult(m2, msgId);
            }
            case EXPERT_CHAT_CHANNEL_UPDATE_OK: {
                JSONObject json = asJson(o);
                // All three fields are read with "" passed as the default value.
                String channelId = JsonUtils.getString(json, "channelid", "");
                String newName = JsonUtils.getString(json, "newname", "");
                String oldName = JsonUtils.getString(json, "oldname", "");
                int reason = ErrorParser.NONE;
                String msgId = JsonUtils.optString(json, "msgid", null);
                ChatChannelRenamedData cr = new ChatChannelRenamedData(channelId, newName, oldName);
                return new SocketResult(cr, msgId);
            }
            case EXPERT_CHAT_CHANNEL_INVITE_OK: {
                JSONObject json = asJson(o);
                HashMap<String, com.jackfelle.jfkit.data.Error> error = ErrorParser.parseErrorsByEmail(
                        JsonUtils.optJSONArray("exceptions", json));
                String msgId = JsonUtils.optString(json, "msgid", null);
                // An invite result carries no channel id, only the per-email failures.
                return new SocketResult(new ChannelJoinResult(null, error), msgId);
            }
            case EXPERT_CHAT_ROOM_CUSTOMER_UPDATED: {
                JSONObject json = asJson(o);
                int reason = ErrorParser.NONE;
                String msgId = JsonUtils.optString(json, "msgid", null);
                String s_c = JsonUtils.getString(json, "sticky_code", "");
                // The last connection time is an optional string turned into a Date by
                // DateFormatter.
                Date lastConn = DateFormatter.parse(JsonUtils.optString(json, "last_connection", null));
                boolean online = JsonUtils.getBoolean("online", json);
                return new SocketResult(new ChatRoomCustomerUpdate(s_c, lastConn, online), msgId);
            }
            case EXPERT_SIGN_IN_OK: {
                JSONObject json = asJson(o);
                String id = JsonUtils.getString(json, "company_code", "");
                Company co = new Company(id);
                Boolean b;
                // A missing "company_chat_allowed" flag counts as allowed: optBoolean gives null
                // and the ternary substitutes true, while an explicit false stays false.
                co.chatAllowed = (b = JsonUtils.optBoolean("company_chat_allowed", json)) != null ? b : true;
                co.name = JsonUtils.optString(json, "company_name", null);
                co.id = JsonUtils.optString(json, "company_id", null);
                // The company built above is attached to a new Expert filled from the same flat
                // JSON, with the expert's code taken from "numeriqid".
                Expert t = new Expert();
                t.company = co;
                t.customerCode = JsonUtils.optString(json, "numeriqid", null);
                t.customerWebToken = JsonUtils.optString(json, "customer_webtoken", null);
                t.firstName = JsonUtils.optString(json, "first_name", null);
                t.lastName = JsonUtils.optString(json, "last_name", null);
                t.license = JsonUtils.optString(json, "license_type", null);
                t.uniqueID = JsonUtils.optString(json, "operator_id", null);
                t.webToken = JsonUtils.optString(json, "webtoken", null);
                // Sign-in reads no "msgid", so this result's message id is null.
                return new SocketResult(t, null);
            }
            // Waiting chat room messages and queue updates also carry a null message id;
            // ExpertRecord and the queued-customer parser do the field reading.
            case EXPERT_CHAT_ROOM_MESSAGES_WAITING:
                return new SocketResult(ExpertRecord.fromJson(asJson(o)), null);
            case EXPERT_CUSTOMER_QUEUE_UPDATED:
                return new SocketResult(ErrorParser.parseQueuedCustomers(
                        JsonUtils.optJSONArray("userslist", asJson(o))), null);

            default:
                // Any other type is handed to the parent parser unchanged.
                return super.parse(o);
        }
    }

    /**
     * Builds the assistance start data in one of two shapes chosen by the "customer" flag: for a
     * customer the chat config parser fills the object and expertAsCustomer is set, otherwise the
     * fields are read one by one here. Both paths return a null message id.
     */
    @Override @Nullable
    @SuppressWarnings("WeakerAccess")
    public final SocketResult onAssistanceStarted(JSONObject jsonObject) {
        int reason = ErrorParser.NONE;
        SocketResult result;
        if (JsonUtils.getBoolean("customer", jsonObject)) {
            // Customer
            AssistanceStarted customer = ErrorParser.parseChatConfig(jsonObject);
            customer.expertAsCustomer = true;
            result = new SocketResult(customer, null);
        } else {
            AssistanceStarted expert = new AssistanceStarted();

            // Version
            expert.appVersion = JsonUtils.optString(jsonObject, "appversion", null);

            // Call Settings
            {
                JSONObject c = JsonUtils.optJSONObject("videoParm", jsonObject);
                expert.callSettings = ErrorParser.parseCallSettings(c);
            }

            // Device Model
            expert.deviceModel = JsonUtils.optString(jsonObject, "devicemodel", null);

            // Draw Color
            String c = JsonUtils.optString(jsonObject, "drawcolor", null);
            Integer color = null;
            if (c != null) {
                // Adds a missing "#" so bare hex is accepted: "ff0000" becomes "#ff0000", which
                // Color.parseColor turns into 0xFFFF0000, opaque red.
                if (!c.startsWith("#")) {
                    c = "#" + c;
                }

                // Color.parseColor throws IllegalArgumentException for text it cannot read, such
                // as "#zz"; the exception is swallowed and drawColor stays null, the same as when
                // "drawcolor" is absent.
                try {
                    color = Color.parseColor(c);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }

            expert.drawColor = color;

            // ICE Servers
            JSONObject jpc = JsonUtils.optJSONObject("rtcpeerconfig", jsonObject);
            // ICE server settings come from the nested "rtcpeerconfig" object, just as call
            // settings came from "videoParm".
            expert.iceServers = ErrorParser.parseIceServers(jpc);

            // Meeting
            expert.meeting = JsonUtils.getBoolean("meeting", jsonObject);

            // Host
            String role = JsonUtils.getString(jsonObject, "role", "host");
            // host is true only when role equals "host", and "host" is the value passed as the
            // default, so a response without a role counts as host, while a role such as "guest"
            // gives false.
            expert.host = role.equals("host");

            // MultiPeer
            expert.multiPeer = false;

            // OS Type
            expert.osType = JsonUtils.optString(jsonObject, "ostype", null);

            // OS Version
            expert.osVersion = JsonUtils.optString(jsonObject, "osversion", null);

            // UserName
            expert.peer = ErrorParser.parseUser("username", jsonObject);

            // Assistance ID
            expert.assistanceId = JsonUtils.getString(jsonObject, "assistanceid", "");

            result = new SocketResult(expert, null);
        }

        return result;
    }

    /**
     * Returns null data when "assistanceid" is absent; otherwise wraps the id with the "lostpeer"
     * flag. The message id is null in both cases.
     */
    @Override @Nullable
    @SuppressWarnings("WeakerAccess")
    public final SocketResult onAssistanceStopped(JSONObject json) {
        int reason = ErrorParser.NONE;
        OperatorAssistanceStoppedData a = null;

        String assistanceId = JsonUtils.optString(json, "assistanceid", null);
        if (assistanceId != null) {
            boolean lostPeer = JsonUtils.getBoolean("lostpeer", json);
            a = new OperatorAssistanceStoppedData(assistanceId, lostPeer);
        }

        return new SocketResult(a, null);
    }

    /**
     * Reads "msgid" first so the result carries it even when no message is built. The delegate is
     * cast to BaseSocketController, so any other listener type throws ClassCastException; when the
     * owner or the delegate is null, the data stays null.
     */
    @Override @Nullable
    @SuppressWarnings("WeakerAccess")
    public final SocketResult onChatRoomMessageReceived(JSONObject json)
    {
        int reason = ErrorParser.NONE;
        Object mm = null;
        String msgId = JsonUtils.optString(json, "msgid", null);
        SocketManager ref = this.getOwner();
        if( ref != null) {
            SocketListener l = ref.getDelegate();
            if( l != null) {
                NamedEntry e = ((BaseSocketController) l).getController();
                if( e != null) {
                    mm = e.getDescription();
                }
                // The SocketDataSource uses kind 0, which its a() ignores; a() casts its argument
                // to String and parses it against this JSON into a ChatRoomMessage2, and the value
                // returned by Utilities.j is cast to ChatRoomMessage2.
                mm = (ChatRoomMessage2) Utilities.j(mm, new SocketDataSource(json, 0));
            }
        }
        return new SocketResult(mm, msgId);
    }
}
