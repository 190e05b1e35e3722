/*
 * Defers one call, picked by type: types 0 to 3 run the calibration timeout check, stop, start or
 * stop-if-ready on an ArTrackingController, and any other type refreshes an AssistanceFragment.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;

public final class DelegatingRunnable implements Runnable {

    public final int type;
    public final Object target;

    /**
     * target must be an ArTrackingController for types 0 to 3 and an AssistanceFragment otherwise,
     * or run throws ClassCastException.
     */
    public DelegatingRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ArTrackingController.checkCalibrationTimeout((ArTrackingController) this.target);
                return;
            case 1:
                ((ArTrackingController) this.target).stopTracking();
                return;
            case 2:
                ArTrackingController.startTracking((ArTrackingController) this.target);
                return;
            case 3:
                ArTrackingController.stopIfReady((ArTrackingController) this.target);
                return;
            default:
                ((AssistanceFragment) this.target).refresh();
                return;
        }
    }
}
