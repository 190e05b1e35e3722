package app.dispatch;

/**
 * Implemented by types that expose a LogTagSupplier for tagging their log output.
 */
public interface LogTagged {
  LogTagSupplier getLogTag();
}
