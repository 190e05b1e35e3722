/*
 * Stand-in for React Native's com.facebook.react.bridge.Arguments (React Native, which no registry
 * serves as a Java library). A plain stand-in that lets the app's code run: there is no JavaScript
 * engine here. Only what the app calls.
 */
package com.facebook.react.bridge;

import java.util.Map;

/** Makes maps for JavaScript. */
public class Arguments {
    public static WritableMap createMap() {
        return new NativeMap();
    }

    /** A native map with the entries of the given map (nested maps stay as they are). */
    public static NativeMap makeNativeMap(Map<String, Object> map) {
        NativeMap nativeMap = new NativeMap();
        if (map != null) {
            nativeMap.values.putAll(map);
        }
        return nativeMap;
    }
}
