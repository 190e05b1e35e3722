/*
 * Fills the JSON body of an outgoing socket message, always starting with "msgid" set to the given
 * id. Kind 0 writes a "company_code" plus optional "pin" and "qrcode" fields. Any other kind uses
 * key as a field name for value and puts message under "msg".
 */
package com.dorvano.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageJsonWriter implements JsonEventCallback {

    public final int kind;
    public final String key;
    public final String value;
    public final String message;

    public MessageJsonWriter(String key, String value, String message, int kind) {
        super();
        this.kind = kind;
        this.key = key;
        this.value = value;
        this.message = message;
    }

    @Override public final void onEvent(String id, JSONObject obj) throws JSONException {
        switch (kind) {
            case 0:
                obj.put("msgid", id);

                obj.put("company_code", key);
                // putOpt leaves the field out when its value is null.
                obj.putOpt("pin", value);
                obj.putOpt("qrcode", message);
                return;
            // Kind 1 and the default case write the same fields.
            case 1:
                obj.put("msgid", id);
                obj.put(key, value);
                obj.put("msg", message);
                return;
            default:
                obj.put("msgid", id);
                obj.put(key, value);
                obj.put("msg", message);
        }
    }
}
