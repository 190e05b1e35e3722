package app.surface;

/**
 * How the camera source is turned relative to the display, in degrees.
 */
public final class TransformationInfo {
    public final int rotationDegrees;

    public TransformationInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }
}
