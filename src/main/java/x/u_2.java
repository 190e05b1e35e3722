package x;

/**
 * String helpers.
 */
public final class u_2 {
    private u_2() {}

    /** The number between the two texts, e.g. 7, "Unknown (", ")" gives "Unknown (7)". */
    public static String c(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
