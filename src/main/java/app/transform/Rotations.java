package app.transform;

/**
 * Rotation helpers.
 */
public final class Rotations {
    private Rotations() {
    }

    /** Any angle in degrees as 0 to 359. */
    public static int normalize(int degrees) {
        return ((degrees % 360) + 360) % 360;
    }
}
