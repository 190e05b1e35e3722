/*
 * As an executor block, it takes a NetworkManager and sends ASSISTANCE_SEND_MESSAGE through its
 * socket client with a new block that holds the same message. As a JSON callback, it writes the
 * id, the receiver session and the message JSON as text.
 */
package com.dorvano.network.socket;

import app.chat.requests.NetworkManager;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.jackfelle.jfkit.utilities.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendMessageBlock implements JsonEventCallback, Executor.ExecutorBlock {

    public final AssistanceOutgoingMessage message;

    public SendMessageBlock(AssistanceOutgoingMessage message) { super(); this.message = message; }

    @Override
    public void onEvent(String id, JSONObject json) throws JSONException {
        json.put("msgid", id);

        // putOpt leaves out a null session id instead of writing a null field.
        json.putOpt("receiver", message.sessionId);
        json.putOpt("msg", message.json.toString());
    }

    @Override public void a_5(Object what) {
        SocketEmitter session = ((NetworkManager) what).getSocketClient();
        session.sendOperation(SocketCommand.ASSISTANCE_SEND_MESSAGE, new SendMessageBlock(message), SocketHolder.class, null, null);
    }
}
