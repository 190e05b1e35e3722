package helpers;

import android.widget.EditText;

import app.dispatch.Logger2;

/**
 * Reads form fields, and logs messages made of a prefix, a value and a suffix under a source's
 * tag (see Logger2).
 */
public final class EditTextHelper {
  private EditTextHelper() {
  }

  /**
   * The field's text without surrounding white space, "" for an empty field, null for no field.
   */
  public static String getText(EditText field) {
    if (field == null) {
      return null;
    }
    CharSequence text = field.getText();
    return (text == null) ? "" : text.toString().trim();
  }

  public static String textOf(EditText field) {
    return getText(field);
  }

  /**
   * Folds a flag into a hash code.
   */
  public static int combineHash(int hash, boolean flag) {
    return 31 * hash + Boolean.hashCode(flag);
  }

  /**
   * The exception for a value that the caller does not handle.
   */
  public static IllegalStateException createException(Object value) {
    return new IllegalStateException("Unexpected value: " + value);
  }

  // Logging.

  public static void info(String prefix, Object value, String suffix, Object source) {
    Logger2.info(source, prefix + value + suffix);
  }

  public static void infoWithTag(String prefix, Object value, String suffix, Object source) {
    Logger2.info(source, prefix + value + suffix);
  }

  public static void log(String prefix, Object value, String suffix, Object source) {
    Logger2.info(source, prefix + value + suffix);
  }

  public static void logSuccess(String prefix, Object value, String suffix, Object source) {
    Logger2.info(source, prefix + value + suffix);
  }

  public static void warning(String prefix, Object value, String suffix, Object source) {
    Logger2.warning(source, prefix + value + suffix);
  }

  public static void warnWithTag(String prefix, Object value, String suffix, Object source) {
    Logger2.warning(source, prefix + value + suffix);
  }

  public static void logFailure(String prefix, Object value, String suffix, Object source) {
    Logger2.error(source, prefix + value + suffix);
  }

  public static void logTaggedFailure(String prefix, Object value, String suffix, Object source) {
    Logger2.error(source, prefix + value + suffix);
  }

  public static void logErrorValues(String prefix, Object value, String suffix, Object source) {
    Logger2.error(source, prefix + value + suffix);
  }

  public static void logJoined(String prefix, Object value, String suffix, Object source) {
    Logger2.error(source, prefix + value + suffix);
  }
}
