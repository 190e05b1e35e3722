package com.google.android.gms.internal.measurement;

/**
 * String joining used across the app (SQL, paths, log and error texts).
 */
public final class t3_2 {
  private t3_2() {
  }

  /**
   * The message followed by the value, as in "... Received: " + tag.
   */
  public static String i(Object value, String message) {
    return message + value;
  }

  public static String k(String first, String second) {
    return first + second;
  }

  public static String l(String first, Object second, String third) {
    return first + second + third;
  }

  public static String m(StringBuilder builder, String first, String second) {
    builder.append(first);
    builder.append(second);
    return builder.toString();
  }
}
