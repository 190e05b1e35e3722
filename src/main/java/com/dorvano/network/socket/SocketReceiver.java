package com.dorvano.network.socket;

import androidx.annotation.NonNull;

import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mode 0 configures the customer side. Any other value selects the expert side for name, event
 * types and handlers alike. Subclasses (CustomerSocketReceiver, ExpertSocketReceiver) pick their own
 * events and parse them with their own EventHandler.
 */
public class SocketReceiver extends SocketManager {

    /**
     * Listener in the network managers' form: each parsed result arrives as a SocketReceivedData
     * (message ID and content) from the receiver that parsed it.
     */
    public interface Observer extends SocketListener2 {

        void onDataReceived(SocketReceiver receiver, SocketEvent event, SocketReceivedData data);

        @Override
        default void onEvent(SocketManager manager, SocketEvent type, SocketResult result) {
            onDataReceived((SocketReceiver) manager, type, new SocketReceivedData(result.getMsgId(), result.getData()));
        }
    }

    public final int mode;

    public SocketReceiver(@NonNull BaseSocketController delegate, int mode) {

        super(delegate);
        this.mode = mode;
    }

    /**
     * The side follows the controller: customer for a CustomerSocketController.
     */
    protected SocketReceiver(@NonNull BaseSocketController delegate) {
        this(delegate, delegate instanceof CustomerSocketController ? 0 : 1);
    }

    /**
     * SocketManager's constructor asks for event types and handlers before mode is set, so the
     * side is read from the controller, which is already set then.
     */
    private int side() {
        return socket instanceof CustomerSocketController ? 0 : 1;
    }

    @NonNull
    @Override
    public final String getName() {
        switch (mode) {
            case 0:
                return "CustomerSocketReceiver";
        }
        return "ExpertSocketReceiver";
    }

    @NonNull
    @Override
    public final SocketEvent[] createEventTypes() {
        return getEvents();
    }

    @NonNull
    @Override
    public final SocketMessageParser createHandler(@NonNull SocketEvent messageType) {
        return newEventHandler(messageType);
    }

    protected SocketEvent[] getEvents() {

        // Keeps only the message types the chosen side listens for. A type flagged for both sides
        // appears in both lists.
        switch (side()) {
            case 0: {
                SocketEvent[] types = SocketEvent.values();
                ArrayList<SocketEvent> list = new ArrayList<>(types.length);
                for (SocketEvent type : types) {
                    if (type.isCustomerEvent()) {
                        list.add(type);
                    }
                }
                return list.toArray(new SocketEvent[0]);
            }
        }
        SocketEvent[] types = SocketEvent.values();
        ArrayList<SocketEvent> list = new ArrayList<>(types.length);
        for (SocketEvent type : types) {
            if (type.isExpertEvent()) {
                list.add(type);
            }
        }
        return list.toArray(new SocketEvent[0]);
    }

    protected SocketMessageParser newEventHandler(@NonNull SocketEvent messageType) {
        // Customer mode parses with CustomerSocketHandler, and every other mode uses
        // SocketResponseParser.
        switch (side()) {
            case 0:
                return new CustomerSocketHandler(this, messageType);
        }
        return new SocketResponseParser(this, messageType);
    }

    /**
     * Parses one event into a SocketReceivedData. Events a subclass does not parse itself keep the
     * base parsing, and the three event types every side parses go to the parse methods below.
     */
    public abstract static class EventHandler extends SocketMessageParser {

        public EventHandler(SocketReceiver owner, SocketEvent event) {
            super(owner, event);
        }

        public final SocketEvent getEvent() {
            return this.type;
        }

        @Override
        public final SocketResult parse(Object data) {
            return toResult(parseData(data));
        }

        protected SocketReceivedData parseData(Object data) {
            // The managers' forms of an assistance start request (the operator who asks and the
            // privacy items), an assistance message, a message status and a room's translation settings.
            switch (type) {
                case ASSISTANCE_START_REQUESTED: {
                    JSONObject body = jsonObjectFromData(data);
                    AssistanceStartSessionData request = new AssistanceStartSessionData();
                    request.setPeer(SocketReceivedDataConverter.parsePeer(body, "operatorName"));
                    request.setPrivacy(SocketReceivedDataConverter.parsePrivacy(JSON.optJSONArray(body, "privacy_options")));
                    return new SocketReceivedData(null, request);
                }
                case ASSISTANCE_MESSAGE_RECEIVED: {
                    JSONObject body = jsonObjectFromData(data);
                    return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(body), SocketReceivedDataConverter.parseAssistanceProtocolMessage(body));
                }
                case CHAT_ROOM_MESSAGE_UPDATED: {
                    JSONObject body = jsonObjectFromData(data);
                    return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(body), SocketReceivedDataConverter.parseChatRoomMessageUpdatedData(body));
                }
                case CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED: {
                    JSONObject body = jsonObjectFromData(data);
                    return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(body), SocketReceivedDataConverter.parseChatRoomTranslationSettings(body));
                }
            }
            SocketResult result = super.parse(data);
            return new SocketReceivedData(result.getMsgId(), result.getData());
        }

        @Override
        public final SocketResult onChatRoomMessageReceived(JSONObject json) {
            return toResult(parseChatRoomMessageReceived(json));
        }

        @Override
        public final SocketResult onAssistanceStarted(JSONObject json) {
            return toResult(parseAssistanceStarted(json));
        }

        @Override
        public final SocketResult onAssistanceStopped(JSONObject json) {
            return toResult(parseAssistanceStopped(json));
        }

        protected abstract SocketReceivedData parseAssistanceStarted(JSONObject body);

        protected abstract SocketReceivedData parseAssistanceStopped(JSONObject body);

        protected abstract SocketReceivedData parseChatRoomMessageReceived(JSONObject body);

        /**
         * The result is the reply's "error" object, with the reply's message ID.
         */
        protected SocketReceivedData parseFailedRequest(JSONObject body) {
            String id = SocketReceivedDataConverter.parseMessageID(body);
            Object result = SocketReceivedDataConverter.parseError(JSON.optJSONObject(body, "error"));

            return new SocketReceivedData(id, result);
        }

        protected static JSONObject jsonObjectFromData(Object data) {
            return Utilities.filterByType(data, JSONObject.class);
        }

        protected static JSONArray jsonArrayFromData(Object data) {
            return Utilities.filterByType(data, JSONArray.class);
        }

        private static SocketResult toResult(SocketReceivedData receivedData) {
            return receivedData == null ? new SocketResult(null, null)
                    : new SocketResult(receivedData.getContent(), receivedData.getMessageID());
        }
    }
}
