package app.bridge;

import com.dorvano.network.socket.JsonEventCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a chat channel messages request: the channel and, when above zero, how many of its
 * latest messages to fetch.
 */
public final class MessageQuery implements JsonEventCallback {

    public final String channelID;
    public final int count;
    public final int kind;

    public MessageQuery(String channelID, int count, int kind) {
        this.channelID = channelID;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public void onEvent(String sender, JSONObject json) throws JSONException {
        json.put("channelid", channelID);
        if (count > 0) {
            json.put("count", count);
        }
    }
}
