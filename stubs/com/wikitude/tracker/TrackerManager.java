/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.TrackerManager (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.tracker;

import android.os.Handler;
import android.os.Looper;

import com.wikitude.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/** Makes and destroys trackers. */
public class TrackerManager {
    private final CameraManager camera;
    private final List<InstantTracker> trackers = new ArrayList<>();

    public TrackerManager(CameraManager camera) {
        this.camera = camera;
    }

    public InstantTracker createInstantTracker(InstantTrackerListener listener, InstantTrackerConfiguration configuration) {
        InstantTracker tracker = new InstantTracker(listener, configuration, camera);
        trackers.add(tracker);
        return tracker;
    }

    public void destroyInstantTracker(InstantTracker tracker) {
        if (trackers.remove(tracker)) {
            tracker.destroy();
        }
    }

    /** Used by WikitudeSDK.onDestroy. */
    public void destroyAll() {
        for (InstantTracker tracker : trackers) {
            tracker.destroy();
        }
        trackers.clear();
    }

    /**
     * Platform assisted tracking needs ARCore on the device: the query first reports that it
     * runs, then UNSUPPORTED, as ARCore is not installed here.
     */
    public void isPlatformAssistedTrackingSupported(PlatformAssistedTrackingAvailabilityCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            callback.onAvailabilityChanged(SmartAvailability.CHECKING_QUERY_ONGOING);
            callback.onAvailabilityChanged(SmartAvailability.UNSUPPORTED);
        });
    }
}
