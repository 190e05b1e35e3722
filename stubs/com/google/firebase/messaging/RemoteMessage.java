/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging,
 * which no registry serves). A push message as the SDK hands it to FirebaseMessagingService: the
 * extras of the delivering intent, read with the SDK's key names.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    /** Keys the SDK reserves; every other string extra is message data. */
    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("message_type")
                || key.equals("collapse_key") || key.equals("androidx.content.wakelockid");
    }

    final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public long getSentTime() {
        Object sent = bundle.get("google.sent_time");
        if (sent instanceof Long) {
            return (Long) sent;
        }
        try {
            return sent instanceof String ? Long.parseLong((String) sent) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isReserved(key)) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage[from=" + getFrom() + ", id=" + getMessageId() + ", data=" + getData() + "]";
    }
}
