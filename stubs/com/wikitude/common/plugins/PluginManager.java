/*
 * Stand-in for the Wikitude SDK's com.wikitude.common.plugins.PluginManager (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.common.plugins;

import com.wikitude.common.ErrorCallback;
import com.wikitude.common.WikitudeError;

/** Loads the app's native plugins; a library that cannot be loaded is reported to the callback. */
public class PluginManager {
    public boolean registerNativePlugins(String libraryName, String pluginName, ErrorCallback errorCallback) {
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (Throwable e) {
            errorCallback.onError(new WikitudeError(1001, "com.wikitude.plugins",
                    "Could not load plugin '" + pluginName + "' from library '" + libraryName + "': " + e.getMessage()));
            return false;
        }
    }
}
