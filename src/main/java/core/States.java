package core;

/**
 * Maps states kept as 1-based numbers to their 0-based position.
 */
public final class States {
    private States() {
    }

    public static int ordinalOf(int state) {
        return state - 1;
    }
}
