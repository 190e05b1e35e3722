/*
 * Stand-in for React Native's com.facebook.react.bridge.WritableMap (React Native, which no
 * registry serves as a Java library). A plain stand-in that lets the app's code run: there is no
 * JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.bridge;

/** A map to hand to JavaScript. */
public interface WritableMap {
    void putString(String key, String value);
}
