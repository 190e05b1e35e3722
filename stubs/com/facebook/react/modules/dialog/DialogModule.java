/*
 * Stand-in for React Native's com.facebook.react.modules.dialog.DialogModule (React Native, which
 * no registry serves as a Java library). A plain stand-in that lets the app's code run: there is
 * no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.modules.dialog;

import android.os.Bundle;

import com.facebook.react.bridge.Callback;

/** JavaScript's alerts. */
public class DialogModule {
    /**
     * Shows an alert for JavaScript. With no React activity to host it, the alert is dismissed at
     * once, which JavaScript is told as "dismissed".
     */
    public static void a(Object fragmentManagerHelper, Bundle arguments, Callback callback) {
        if (callback != null) {
            callback.invoke("dismissed");
        }
    }
}
