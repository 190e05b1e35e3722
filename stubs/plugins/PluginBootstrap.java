// Stands in for the deep-link SDK's start-up settings (Branch), which no registry serves: it keeps
// the settings the app gives it and reports no plugin runtime, so the session starts at once.
package plugins;

import android.content.Context;
import android.util.Log;

public final class PluginBootstrap {
    private static final String TAG = "PluginBootstrap";

    public static Object errorHandler;
    public static int deferMode;
    public static boolean enabled;
    public static Object pluginState;

    private PluginBootstrap() {
    }

    public static void logMessage(String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    /** Whether the app runs inside a plugin runtime (a cross-platform host); this app does not. */
    public static boolean isPluginRuntimeAvailable(Context context) {
        return false;
    }

    /** Whether the session must wait for a plugin runtime to start it. */
    public static boolean shouldDeferInit(Context context) {
        return isPluginRuntimeAvailable(context);
    }

    public static void prepareLogging(Context context) {
        logDebug("Logging prepared.");
    }

    public static void prepareCache(Context context) {
        logDebug("Cache prepared.");
    }

    public static void prepareNetwork(Context context) {
        logDebug("Network prepared.");
    }

    public static Object resolveState(Context context) {
        return context.getPackageName();
    }

    public static Object createPluginObject(Context context) {
        return new Object();
    }

    public static void attachPlugin(PluginRegistry registry, Context context) {
        logDebug("Plugin attached to " + context.getPackageName() + ".");
    }
}
