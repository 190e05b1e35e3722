/*
 * Relays incoming messages and remote session events to at most one listener, held by a lazily
 * created shared instance. While no listener is set, sendMessage queues messages in arrival order.
 * setMessageListener replays the queue to the new listener before installing it. Close, pause and
 * meeting events have no queue and are dropped when no listener is set.
 */
package com.dorvano.core.utilities;

import com.dorvano.data.AssistanceIncomingProtocolMessage;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.utilities.Lazy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    /**
     * Immutable pair of sender and JSON content, built either from an incoming protocol message or
     * from raw JSON.
     */
    public static class Message {

        public final String _sender;
        public final JSONObject _content;

        public Message(AssistanceIncomingProtocolMessage message) {

            _sender = message.getSender();
            _content = message.getContent();
        }

        public Message(JSONObject messageJSON) throws JSONException {

            _sender = JSON.getString(messageJSON, "sender");
            // The "msg" value is read as a string and parsed as JSON text. A string that is not a
            // valid JSON object throws JSONException.
            _content = new JSONObject(JSON.getString(messageJSON, "msg"));
        }
    }

    public interface MsgInterface {

        void onMessage(final Message message);

        void onRemoteClose(boolean hasConnectionFailed);

        void onRemotePause();

        void onRemoteMeetingStarted(String meetingID);

        void onRemoteMeetingStopped();
    }

    //Static variables

    private static final Lazy<MessageHandler> _sharedInstance = Lazy.newSynchronizedInstance(MessageHandler::new);

    //Static variables

    //(Private) Instance variables

    private List<Message> messageList = new ArrayList<>();

    private MsgInterface messageListener;

    //(Private) Instance variables



    //Instance methods

    public void sendMessage(final Message newMessage) {

        if (messageListener != null) {

            messageListener.onMessage(newMessage);
            return;
        }

        // Inserting at index size() appends, which keeps the queue in arrival order for replay.
        messageList.add(messageList.size(), newMessage);
    }

    public void remoteClose(boolean failure) {

        if (messageListener != null) {

            messageListener.onRemoteClose(failure);
        }
    }


    public void remotePause() {

        if (messageListener != null) {

            messageListener.onRemotePause();
        }
    }

    public void remoteMeetingStarted(String meetingID) {

        if (messageListener != null) {

            messageListener.onRemoteMeetingStarted(meetingID);
        }
    }


    public void remoteMeetingStopped() {

        if (messageListener != null) {

            messageListener.onRemoteMeetingStopped();
        }
    }

    public void resetMessageList() {

        messageList = new ArrayList<>();
    }

    public void setMessageListener(MsgInterface listener) {

        // The replay iterates over a copy. The listener is not installed yet, so a sendMessage
        // made from inside onMessage appends to messageList, which would otherwise be modified
        // during iteration. Replayed messages remain in messageList afterwards.
        var arrayCopy = new ArrayList<>(messageList);

        for (Message message : arrayCopy) {

            listener.onMessage(message);
        }

        // Installed only after the replay, so messages sent during the replay are queued rather
        // than delivered directly.
        messageListener = listener;
    }

    public void resetMessageListAndListenerIfNeeded(MsgInterface listener) {

        // Only the currently installed listener can clear the queue and detach itself. A call from
        // any other listener is ignored.
        if (messageListener != listener) {

            return;
        }

        messageList.clear();
        messageListener = null;
    }

    //Instance methods

    //Static methods

    public static MessageHandler getSharedInstance() {

        return _sharedInstance.get();
    }

    //Static methods
}
