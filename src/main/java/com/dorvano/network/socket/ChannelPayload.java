/*
 * Fills a request's JSON body with its message id, channel id and operator names. The kind chosen
 * at construction affects only how the operators are written: kind 0 uses
 * ExpertSocketEmitter.toJsonUsers, and any other kind writes the names as a plain JSON array.
 */
package com.dorvano.network.socket;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelPayload implements JsonEventCallback {

    public final String channelId;
    public final HashSet<String> operators;

    public ChannelPayload(String channelId, HashSet<String> operators, int kind) {
        this.kind = kind;
        this.channelId = channelId;
        this.operators = operators;
    }

    public final int kind;

    @Override
    public final void onEvent(String messageId, JSONObject data) throws JSONException {
        switch (kind) {
            case 0:




                SocketEmitter.putMessageId(messageId, data);
                data.put("channelid", this.channelId);
                data.put("operators", ExpertSocketEmitter.toJsonUsers(this.operators));
                return; // <--- Return;

            default:




                SocketEmitter.putMessageId(messageId, data);
                data.put("channelid", this.channelId);
                JSONArray array = new JSONArray();
                // HashSet order is unspecified, so the array order can vary between calls, and
                // each name appears only once.
                for (String s : this.operators)
                    array.put(s);
                data.put("operators", array);
                return; // <--- Return
        }
    }
}
