/*
 * Stand-in for React Native's com.facebook.react.modules.toast.ToastModule (React Native, which no
 * registry serves as a Java library). A plain stand-in that lets the app's code run: there is no
 * JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.modules.toast;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;

/** JavaScript's toasts. */
public class ToastModule {
    private final ReactApplicationContext context;

    public ToastModule(ReactApplicationContext context) {
        this.context = context;
    }

    /** Shows the message as a toast for the given duration. */
    public static void a(ToastModule module, String message, int duration) {
        Toast.makeText(module.context, message, duration).show();
    }
}
