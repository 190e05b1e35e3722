/*
 * Stand-in for React Native's com.facebook.react.modules.debug.DevSettingsModule (React Native,
 * which no registry serves as a Java library). A plain stand-in that lets the app's code run:
 * there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.modules.debug;

import android.util.Log;

/** Developer settings. */
public class DevSettingsModule {
    /** The reload request: there is no bundle to reload without a JavaScript runtime. */
    public static void a(DevSettingsModule module) {
        Log.d("DevSettings", "reload requested: no JavaScript runtime");
    }
}
