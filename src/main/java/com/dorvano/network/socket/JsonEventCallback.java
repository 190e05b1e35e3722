/*
 * Callback given a sender string and a JSON object; it may throw JSONException.
 */
package com.dorvano.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonEventCallback {
    void onEvent(String sender,
                 JSONObject jsonObject) throws JSONException;
}
