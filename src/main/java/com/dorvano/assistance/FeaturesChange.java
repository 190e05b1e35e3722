package com.dorvano.assistance;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The features the other side of an assistance turns on or off, by name (see AssistanceFeatures).
 */
public final class FeaturesChange {
    private final Map<String, Boolean> values = new HashMap<>();

    /**
     * Reads {"torch":true,"zoom":false,...}; keys whose value isn't a boolean are left out.
     */
    public static FeaturesChange fromJson(JSONObject json) {
        FeaturesChange change = new FeaturesChange();
        if (json == null) {
            return change;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Boolean) {
                change.values.put(key, (Boolean) value);
            }
        }
        return change;
    }

    public boolean get(String feature, boolean fallback) {
        Boolean value = values.get(feature);
        return value == null ? fallback : value;
    }
}
