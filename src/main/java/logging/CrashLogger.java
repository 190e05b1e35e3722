package logging;

import android.util.Log;

/**
 * The crash reporter's logger.
 */
public final class CrashLogger {
    public static final CrashLogger shared = new CrashLogger("FirebaseCrashlytics");

    private final String tag;

    public CrashLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void warn(String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
