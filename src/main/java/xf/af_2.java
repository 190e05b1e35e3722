package xf;

/**
 * State checks.
 */
public final class af_2 {
    private af_2() {
    }

    public static void f(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
