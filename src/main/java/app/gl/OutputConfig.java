package app.gl;

/**
 * The rotation and mirroring of one output of the camera pipeline.
 */
public final class OutputConfig {
    public final int rotationDegrees;
    public final boolean mirroring;

    public OutputConfig(int rotationDegrees, boolean mirroring) {
        this.rotationDegrees = rotationDegrees;
        this.mirroring = mirroring;
    }
}
