/*
 * Stand-in for React Native's com.facebook.react.bridge.UiThreadUtil (React Native, which no
 * registry serves as a Java library). A plain stand-in that lets the app's code run: there is no
 * JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.bridge;

import android.os.Looper;

/** UI thread checks. */
public class UiThreadUtil {
    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void assertOnUiThread() {
        if (!isOnUiThread()) {
            throw new IllegalStateException("Expected to run on UI thread!");
        }
    }
}
