package camera;

import e0.CaptureSetup;

/**
 * Provides the surface a camera preview request asks for.
 */
public interface SurfaceRequestHandler {
    void startCameraPreview(CaptureSetup captureSetup);
}
