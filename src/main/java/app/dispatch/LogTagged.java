package app.dispatch;

/**
 * Implemented by types that expose a LogTagSupplier for tagging their log output.
 */
public interface LogTagged {
  LogTagSupplier getLogTag();

  /** Logs the message under the tag of the source (a tag, a supplier or a tagged object). */
  static void log(Object source, String message) {
    Logger2.log(source, message);
  }

  static void logFor(Object source, String message) {
    Logger2.log(source, message);
  }
}
