package assertions;

public final class Checks {
    private Checks() {
    }

    /**
     * Fails with the message when the condition does not hold.
     */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
