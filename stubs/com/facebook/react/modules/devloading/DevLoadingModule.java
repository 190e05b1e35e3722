/*
 * Stand-in for React Native's com.facebook.react.modules.devloading.DevLoadingModule (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.modules.devloading;

import android.util.Log;

/** The developer loading banner. */
public class DevLoadingModule {
    /** Hides the banner; none is ever shown here. */
    public static void b(DevLoadingModule module) {
        Log.d("DevLoading", "hide");
    }
}
