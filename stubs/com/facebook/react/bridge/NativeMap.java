/*
 * Stand-in for React Native's com.facebook.react.bridge.NativeMap (React Native, which no registry
 * serves as a Java library). A plain stand-in that lets the app's code run: there is no JavaScript
 * engine here. Only what the app calls.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map held for the native side; here a Java map. */
public class NativeMap implements WritableMap {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
