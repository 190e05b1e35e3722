package app.dispatch;

import android.content.Context;

import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks;

import java.io.File;
import java.util.Locale;

/**
 * The short form of the app's logger (com.dorvano.logs.Logger): the first argument of each call
 * names the source, as a String tag, a LogTagSupplier, a LogTagged object or any other object
 * (tagged as "Class<id>").
 */
public final class Logger2 {
  /**
   * The lowest level written: 0 debug, 1 info, 2 warning, 3 error.
   */
  public static int level = 0;

  private static final Object lock = new Object();
  private static Blocks.FailureBlock handler;
  private static boolean installed;

  private static final int DEBUG = 0;
  private static final int INFO = 1;
  private static final int WARNING = 2;
  private static final int ERROR = 3;

  private Logger2() {
  }

  public static void init(Context context) {
    Logger.setContext(context);
  }

  public static File getLogFile() {
    File file = Logger.getCurrentFile();
    return (file != null && file.exists()) ? file : null;
  }

  /**
   * Sets the block that receives uncaught exceptions: they are logged as critical, handed to it and
   * then to the handler that was installed before.
   */
  public static void setHandler(Blocks.FailureBlock block) {
    synchronized (lock) {
      boolean wasInstalled = installed;
      installed = true;
      handler = block;
      if (wasInstalled) {
        return;
      }
    }
    final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
      Logger.logCritical("Logger2", "Uncaught exception. [thread = '" + thread.getName() + "']", throwable);
      Blocks.FailureBlock current;
      synchronized (lock) {
        current = handler;
      }
      if (current != null) {
        current.onFailure(throwable);
      }
      if (previous != null) {
        previous.uncaughtException(thread, throwable);
      }
    });
  }

  public static String tagFor(Object source) {
    if (source == null) {
      return "null";
    }
    if (source instanceof String) {
      return (String) source;
    }
    if (source instanceof LogTagSupplier) {
      return ((LogTagSupplier) source).get();
    }
    if (source instanceof LogTagged) {
      LogTagSupplier supplier = ((LogTagged) source).getLogTag();
      if (supplier != null) {
        return supplier.get();
      }
    }
    return Logger.tagForObject(source);
  }

  public static String describe(Object object) {
    return object == null ? "null" : Logger.tagForObject(object);
  }

  public static String format(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }

  // Verbose and debug.

  public static void verbose(Object source, String message) {
    write(DEBUG, tagFor(source), message);
  }

  public static void trace(Object source, String message) {
    write(DEBUG, tagFor(source), message);
  }

  public static void d(Object source, String message) {
    write(DEBUG, tagFor(source), message);
  }

  public static void debug(Object source, String message) {
    write(DEBUG, tagFor(source), message);
  }

  public static void logDebug(Object source, String message) {
    write(DEBUG, tagFor(source), message);
  }

  public static void logDetail(Object source, String message) {
    write(DEBUG, tagFor(source), message);
  }

  public static void logCall(Object source, String method) {
    write(DEBUG, tagFor(source), method);
  }

  // Info.

  public static void i(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void info(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void infoTagged(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void infoWithTag(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void log(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void logInfo(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void logFor(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void logFrom(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void logTagged(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void logWithTag(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  public static void notice(Object source, String message) {
    write(INFO, tagFor(source), message);
  }

  // Warnings.

  public static void w(Object source, String message) {
    write(WARNING, tagFor(source), message);
  }

  public static void warn(Object source, String message) {
    write(WARNING, tagFor(source), message);
  }

  public static void warning(Object source, String message) {
    write(WARNING, tagFor(source), message);
  }

  public static void warning(Object source, String format, Object... args) {
    write(WARNING, tagFor(source), format(format, args));
  }

  public static void warningTagged(Object source, String message) {
    write(WARNING, tagFor(source), message);
  }

  public static void warningWithTag(Object source, String message) {
    write(WARNING, tagFor(source), message);
  }

  public static void logWarning(Object source, String message) {
    write(WARNING, tagFor(source), message);
  }

  public static void logWarning(Object source, String format, Object... args) {
    write(WARNING, tagFor(source), format(format, args));
  }

  public static void warnFormat(Object source, String format, Object... args) {
    write(WARNING, tagFor(source), format(format, args));
  }

  public static void logWarningFormat(Object source, String format, Object... args) {
    write(WARNING, tagFor(source), format(format, args));
  }

  public static void logMessage(Object source, String message) {
    write(WARNING, tagFor(source), message);
  }

  // Errors.

  public static void e(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void error(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void error(Object source, String format, Object... args) {
    write(ERROR, tagFor(source), format(format, args));
  }

  public static void errorTagged(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void failure(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void logError(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void logFailure(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void logTaggedError(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void logObjectError(Object source, Object error) {
    write(ERROR, tagFor(source), String.valueOf(error));
  }

  public static void errorFormat(Object source, String format, Object... args) {
    write(ERROR, tagFor(source), format(format, args));
  }

  public static void logFormatted(Object source, String message) {
    write(ERROR, tagFor(source), message);
  }

  public static void logFormatted(Object source, String format, Object... args) {
    write(ERROR, tagFor(source), format(format, args));
  }

  private static void write(int severity, String tag, String message) {
    if (severity < level) {
      return;
    }
    switch (severity) {
      case DEBUG:
        Logger.logDebug(tag, message);
        break;
      case INFO:
        Logger.logInfo(tag, message);
        break;
      case WARNING:
        Logger.logWarning(tag, message);
        break;
      default:
        Logger.logError(tag, message);
        break;
    }
  }
}
