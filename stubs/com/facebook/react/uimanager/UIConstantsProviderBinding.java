/*
 * Stand-in for React Native's com.facebook.react.uimanager.UIConstantsProviderBinding (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeMap;

/** Gives the UI constants to the native runtime. */
public class UIConstantsProviderBinding {
    public interface DefaultEventTypesProvider {
        NativeMap getDefaultEventTypes();
    }
}
