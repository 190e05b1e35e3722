package x;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls a camera's session: the listeners of its capture results and the session's updates.
 */
public final class CameraController {
    public final List<ExposureResultListener> captureListeners = new ArrayList<>();
    public int sessionUpdates;

    public synchronized void addCaptureListener(ExposureResultListener listener) {
        captureListeners.add(listener);
    }

    public synchronized void updateSession() {
        sessionUpdates++;
    }
}
