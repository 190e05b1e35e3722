/*
 * Part of the CameraX stand-in (camera-core, which the registry refuses): lets the camera
 * provider stand-in mark an analysis use case bound or unbound.
 */
package androidx.camera.core;

public final class ImageAnalysisAccess {
    private ImageAnalysisAccess() {
    }

    public static void setBound(UseCase useCase, boolean bound) {
        if (useCase instanceof ImageAnalysis) {
            ((ImageAnalysis) useCase).bound = bound;
        }
    }
}
