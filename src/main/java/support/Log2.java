package support;

import android.util.Log;

/**
 * Logcat logging for the camera and media code, one tag per component.
 */
public final class Log2 {
  private Log2() {
  }

  public static void debug(String tag, String message) {
    Log.d(tag, message);
  }

  public static void info(String tag, String message) {
    Log.i(tag, message);
  }

  public static void warn(String tag, String message, Throwable throwable) {
    Log.w(tag, message, throwable);
  }

  public static void error(String tag, String message, Throwable throwable) {
    Log.e(tag, message, throwable);
  }
}
