package el;

import androidx.concurrent.futures.b_2;

import x.ExposureResultListener;

/**
 * Sets a camera's exposure compensation: the camera it controls, whether that camera is active,
 * its stored index, and the request running now.
 */
public final class NetworkMonitorTask {
    public final Object cameraControl;
    public final Object exposureState;
    public boolean active;
    public b_2 runningCompleter;
    public ExposureResultListener runningListener;

    public NetworkMonitorTask(Object cameraControl, Object exposureState) {
        this.cameraControl = cameraControl;
        this.exposureState = exposureState;
    }

    /**
     * Ends the running request, if any: it is told that a newer value replaced it.
     */
    public void reset() {
        b_2 completer = runningCompleter;
        runningCompleter = null;
        runningListener = null;
        if (completer != null) {
            completer.d(new androidx.camera.core.CameraControl.OperationCanceledException(
                    "Cancelled by another setExposureCompensationIndex()"));
        }
    }
}
