package com.dorvano.client.layout.activities;

import java.util.HashMap;
import java.util.Map;

/**
 * Values too large for an Intent (bitmaps), handed from one screen to the next in memory. A new
 * set replaces the previous one.
 */
public final class IntentExtras {
    private static final Map<String, Object> extras = new HashMap<>();

    private IntentExtras() {
    }

    public static synchronized void set(Map<String, Object> values) {
        extras.clear();
        if (values != null) {
            extras.putAll(values);
        }
    }

    /**
     * Null when the key is missing or holds another type.
     */
    public static synchronized <T> T get(String key, Class<T> type) {
        Object value = extras.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * Whether a screen has handed values on.
     */
    public static synchronized boolean isValid() {
        return !extras.isEmpty();
    }

    public static synchronized void clear() {
        extras.clear();
    }
}
