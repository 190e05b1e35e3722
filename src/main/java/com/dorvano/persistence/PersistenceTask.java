package com.dorvano.persistence;

import app.chat.requests.NetworkManager;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketHolder;
import com.jackfelle.jfkit.utilities.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 12: on a NetworkManager's executor, acknowledges a received message to the server by its
 * message id, so that the server marks it delivered.
 */
public final class PersistenceTask implements Executor.ExecutorBlock, JsonEventCallback {
    public final String value;
    public final int kind;

    public PersistenceTask(String value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        ((NetworkManager) target).getSocketClient().sendOperation(SocketCommand.SEND_ACK, this, SocketHolder.class, null, null);
    }

    @Override
    public final void onEvent(String messageId, JSONObject payload) throws JSONException {
        // The acknowledged message's own id, not the id of this request.
        payload.put("msgid", this.value);
    }
}
