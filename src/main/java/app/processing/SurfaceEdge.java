package app.processing;

/**
 * One edge of the camera pipeline between a producer and a consumer surface; it keeps the
 * rotation its consumer must apply.
 */
public final class SurfaceEdge {
    private int rotationDegrees;
    private int targetRotation = -1;

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    /** -1 keeps the current value. */
    public void updateTransformation(int rotationDegrees, int targetRotation) {
        if (rotationDegrees != -1) this.rotationDegrees = rotationDegrees;
        if (targetRotation != -1) this.targetRotation = targetRotation;
    }
}
