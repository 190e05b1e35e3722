package payloads;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.socket.IndexedValueProvider;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketEmitter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Payload of the expert's chat room requests (enter, exit): the message id and the customer code
 * of the room.
 */
public final class RoomPayload implements JsonEventCallback, IndexedValueProvider {
    public final String roomId;

    public RoomPayload(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public final void onEvent(String messageId, JSONObject payload) throws JSONException {
        SocketEmitter.putMessageId(messageId, payload);
        payload.put("sticky_code", this.roomId);
    }

    @Override
    public final Object getValue(int index) throws com.jackfelle.jfkit.data.Error {
        JSONObject payload = new JSONObject();
        try {
            onEvent(String.format(Locale.US, "SE-%d", index), payload);
        } catch (JSONException e) {
            throw ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, (String) null, e);
        }
        return payload;
    }
}
