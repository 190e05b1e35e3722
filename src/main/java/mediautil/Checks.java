package mediautil;

/**
 * Checks that throw when they fail.
 */
public final class Checks {
    private Checks() {
    }

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
