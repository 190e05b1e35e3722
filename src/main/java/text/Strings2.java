package text;

/**
 * Joins the given parts, in order ("null" for a null part), into a string or into a builder that
 * the caller goes on appending to.
 */
public final class Strings2 {
  private Strings2() {
  }

  public static String concat(Object... parts) {
    return builder(parts).toString();
  }

  public static String join(Object... parts) {
    return concat(parts);
  }

  public static StringBuilder builder(Object... parts) {
    StringBuilder builder = new StringBuilder();
    for (Object part : parts) {
      builder.append(part);
    }
    return builder;
  }

  /**
   * The 0-based position of a state kept as a 1-based number (1 is the first state).
   */
  public static int ordinal(int state) {
    return state - 1;
  }
}
