/*
 * Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.modules.core;

/** Sends device events to JavaScript. */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
