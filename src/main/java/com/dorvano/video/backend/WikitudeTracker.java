/*
 * Runs Wikitude instant tracking for a WikitudeBackend and converts screen points into 3D
 * point-cloud positions. startTracking creates the InstantTracker with a WikitudeTrackerListener
 * and hands the backend's tracker to native code; stopTracking reverses that and sends the
 * ArTrackingController listener back to calibration. A non-null instantTracker is the only marker
 * of a running session, and listener must be an ArTrackingController or the casts throw
 * ClassCastException.
 */
package com.dorvano.video.backend;

import android.util.Log;

import com.dorvano.client.dependencies.webrtc.activities.ArTrackingController;
import com.dorvano.video.ArListener;
import com.dorvano.video.InputManager;
import com.wikitude.common.util.Vector2;
import com.wikitude.common.util.Vector3;
import com.wikitude.tracker.InstantTracker;
import com.wikitude.tracker.InstantTrackerConfiguration;
import com.wikitude.tracker.InstantTrackerListener;

final class WikitudeTracker extends InputBackendTracker {

    private boolean showTrackerOverlay = false;

    public WikitudeTracker(final WikitudeBackend backend, final ArListener listener) {
        super(listener);
        this.backend = backend;
        this.wttListener = new WikitudeTrackerListener(this);
    }

    private InstantTracker instantTracker;
    final WikitudeBackend backend;
    private final InstantTrackerListener wttListener;

    /**
     * Logs a failed conversion, then passes x, y, z as a three-element float array on success or
     * null on failure.
     */
    public static void deliverPoint3D(final PointImmersionListener pointImmersionListener, final boolean b, final Vector3 tuple3d) {
        if (!b) {
            Log.w("WikitudeBackend", "immersePoint() failed");
        }
        pointImmersionListener.onPoint3D(b ? new float[] { (float)tuple3d.x, (float)tuple3d.y, (float)tuple3d.z } : null);
    } // deliverPoint3D()


    public static InstantTracker getInstantTracker(final WikitudeTracker wikitudeTracker) {
        return wikitudeTracker.instantTracker;
    } // getInstantTracker()


    /**
     * Uses the coordinates as given, without the frame scaling in immersePoint, and reports to
     * native code through immerseNative with the same handler; success requires both the flag and
     * a non-null result, otherwise zeros are sent.
     */
    private void nativeImmerse(final float x, final float y, final long handler) {
        final Vector2 coordinate = new Vector2<>(x, y);
        Log.d("WikitudeBackend", "immersePoint() " + coordinate);
        instantTracker.convertScreenCoordinateToPointCloudCoordinate(coordinate, (b, tuple3d) -> WikitudeBackend.immerseNative(backend, handler, b && tuple3d != null,
                tuple3d != null ? (float)tuple3d.x : 0.0f, tuple3d != null ? (float)tuple3d.y : 0.0f, tuple3d != null ? (float)tuple3d.z : 0.0f));
    } // nativeImmerse()


    @Override
    public void immersePoint(final float x, final float y, final PointImmersionListener pointImmersionListener) {
        float nx;
        float ny;
        final int frameWidth = InputManager.getFrameWidth();
        final int frameHeight = InputManager.getFrameHeight();
        final int frameWidthScaled = frameWidth * 1000;
        final int frameHeightScaled = frameHeight * 1000;
        final int displayWidth = InputManager.getDisplayWidth();
        final int displayHeight = InputManager.getDisplayHeight();
        // Scale view coordinates to the frame (fixed point, x1000) and shift by the cropped half of the other axis.
        final int dspw = frameWidthScaled / displayWidth;
        final int dsph = frameHeightScaled / displayHeight;
        // The smaller ratio is used for both axes and the other axis is centered. For a 1280x720
        // frame on a 1920x1200 display, dspw is 666 and dsph is 600, so the else branch gives nx =
        // x*0.6 - (1152-1280)/2 = x*0.6 + 64 and ny = y*0.6.
        if (dsph > dspw) {
            nx = x * dspw / 1000.0f;
            ny = y * dspw / 1000.0f - (displayHeight * dspw / 1000 - frameHeight) / 2.0f;
        } else {
            nx = x * dsph / 1000.0f - (displayWidth * dsph / 1000 - frameWidth) / 2.0f;
            ny = y * dsph / 1000.0f;
        }
        final Vector2 coordinate = new Vector2<>(nx, ny);
        Log.d("WikitudeBackend", "immersePoint() " + coordinate);
        // Requires a running session, since instantTracker is dereferenced without a null check.
        instantTracker.convertScreenCoordinateToPointCloudCoordinate(coordinate, new WeakActivityBlock(pointImmersionListener));
    } // immersePoint()


    @Override
    public boolean isStarted() {
        return instantTracker != null;
    }


    @Override
    public void startTracking() {
        // A second call while a session exists only logs, keeping the first tracker.
        if (instantTracker != null) {
            Log.w("WikitudeBackend", "startTracking() ignored... already running.");
            return;
        }
        showTrackerOverlay = false;
        final InstantTrackerConfiguration instantTrackerConfiguration = new InstantTrackerConfiguration();
        // Orientation 0 and SMART disabled are passed to the SDK before the tracker is created.
        instantTrackerConfiguration.setTrackingPlaneOrientation(0.0f);
        instantTrackerConfiguration.setSMARTEnabled(false);
        instantTracker = WikitudeBackend.getWikitudeSDK(backend).getTrackerManager().createInstantTracker(wttListener, instantTrackerConfiguration);
        // Passes the tracker the backend stored in createTracker, not necessarily this instance,
        // to native code.
        WikitudeBackend.setTracking(backend, WikitudeBackend.getTracker(backend));
        ((ArTrackingController) listener).scheduleCalibration(showTrackerOverlay);
        Log.d("WikitudeBackend", "startTracking() tracker initialized");
    }


    @Override
    public void stopTracking() {
        // Native tracking is cleared first and runs even when no tracker exists, so a stop without
        // a start still resets the native side and the controller.
        WikitudeBackend.setTracking(backend, null);
        if (instantTracker != null) {
            WikitudeBackend.getWikitudeSDK(backend).getTrackerManager().destroyInstantTracker(instantTracker);
            instantTracker = null;
        }
        ((ArTrackingController) listener).beginCalibration();
        // Clears the backend's ArListener, so createTracker must run again before the backend
        // holds a listener.
        WikitudeBackend.clearArListener(backend);
        Log.d("WikitudeBackend", "stopTracking() tracker destroyed");
    }
}
