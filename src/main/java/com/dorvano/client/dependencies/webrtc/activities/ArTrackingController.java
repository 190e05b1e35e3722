/*
 * Tracks AR calibration state for a WebRTC meeting activity. The instance methods set the tracking
 * and ready flags and a six-second calibration deadline, and the static helpers, which take the
 * controller as a parameter, read them. Background steps go to BackgroundExecutor as
 * DelegatingRunnable tasks with integer ids. Activity callbacks go through a weak reference, so
 * each call fetches the activity again. stopTracking is guarded by the tracking flag, so repeated
 * calls tear the overlay down only once per start.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.os.SystemClock;
import android.widget.TextView;

import utils.BackgroundExecutor;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.client.R;
import com.dorvano.roots.AppContext;
import com.dorvano.video.ArListener;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ArTrackingController implements ArListener {

    /**
     * Uptime-based deadline (SystemClock.uptimeMillis) set by scheduleCalibration.
     * checkCalibrationTimeout compares it with the clock, and showCalibrationHint reads it for its
     * countdown.
     */
    private long calibrationDeadline;
    /**
     * Set only by markReady and cleared by beginCalibration and scheduleCalibration. applyPose and
     * stopIfReady act only while it is true.
     */
    private boolean ready;
    /**
     * True from startTracking or beginCalibration until stopTracking. While false, stopTracking
     * does nothing.
     */
    private boolean tracking;

    final WebRtcMeetingActivity owner;
    /**
     * Raw reference cast to WebRtcMeetingActivity at each use. get() can return null once the
     * activity is gone, which updatePose checks explicitly.
     */
    final WeakReference activityRef;

    public ArTrackingController(WebRtcMeetingActivity owner, WeakReference activityRef) {
        this.owner = owner;
        this.activityRef = activityRef;

        ready = false;
        tracking = false;
    }

    /**
     * Sets tracking before creating the overlay from the init_ar resource, so a later stopTracking
     * will destroy it. Then it hands callback id 5 and the current activity, which may be null, to
     * Utilities.ifLet.
     */
    public static void startTracking(ArTrackingController self) {
        self.tracking = true;
        InputManager.createTrackingOverlay(R.raw.init_ar);
        DispatchCallback taskCallback = new DispatchCallback(5, self);
        Utilities.ifLet((WebRtcMeetingActivity) self.activityRef.get(), taskCallback, null);
    }

    /**
     * The view matrix is InputManager's display VP matrix when a model matrix is given, and null
     * otherwise. It is always pushed to the activity, but rendering state changes only when ready
     * is true and tracking is false. Example: a null modelMatrix with ready=true and
     * tracking=false sets a null view matrix and then clears AR tracking.
     */
    public static void applyPose(ArTrackingController self, float[] modelMatrix, WebRtcMeetingActivity activity) {
        float[] viewMatrix = modelMatrix != null
                ? InputManager.getDisplayVPMatrix() : null;

        activity.setViewMatrix(viewMatrix);

        if (!self.tracking && self.ready) {
            if (viewMatrix != null) {
                activity.beginArRendering();
            } else {
                activity.clearArTracking();
            }
        }
    }

    /**
     * Stops only once the deadline is strictly in the past. With a deadline of 10000 and an uptime
     * of 10000 nothing happens; at 10001 tracking stops.
     */
    public static void checkCalibrationTimeout(ArTrackingController self) {
        long currentUptimeMillis = SystemClock.uptimeMillis();
        if (self.calibrationDeadline < currentUptimeMillis) {
            self.stopTracking();
        }
    }

    /**
     * The deadline is read from the field at call time. setArCalibration(activity, true) runs even
     * when there is no status TextView, in which case no countdown is posted.
     */
    public static void showCalibrationHint(ArTrackingController self, WebRtcMeetingActivity activity) {
        boolean wikitudeSmart = AppContext.getInstance().isWikitudeSmart();
        long deadline = self.calibrationDeadline;

        TextView textView;
        if ((textView = activity.statusTextView) != null) {

            String hintText = activity.getString(wikitudeSmart
                    ? R.string.assistance_ar_tracking_calibration_wikitude_smart
                    : R.string.assistance_ar_tracking_calibration);
            CalibrationCountdownRunnable r = new CalibrationCountdownRunnable(
                    activity, deadline, textView, hintText);

            BackgroundExecutor.post(r);
        }
        WebRtcMeetingActivity.setArCalibration(activity, true);
    }

    /**
     * Requires markReady to have run. stopTracking still does nothing unless tracking is also
     * true.
     */
    public static void stopIfReady(ArTrackingController self) {
        if (self.ready) {
            self.stopTracking();
        }
    }

    /**
     * Clears the flag first, then destroys the overlay, then passes callback id 2 and the weakly
     * held activity to Utilities.ifLet.
     */
    public final void stopTracking() {
        if(tracking) {
            tracking = false;
            InputManager.destroyTrackingOverlay();
            ActionCallback taskCallback = new ActionCallback(2);
            Utilities.ifLet((WebRtcMeetingActivity) activityRef.get(), taskCallback, null);
        }
    }

    /**
     * Clears ready and resets the pose through updatePose(null, null) before setting tracking.
     * That reset gives the activity a null view matrix in AR mode, and then task 1 runs.
     */
    public final void beginCalibration() {
        ready = false;
        updatePose(null, null);
        tracking = true;
        BackgroundExecutor.execute(new DelegatingRunnable(1, this));
    }

    /**
     * Does nothing when displayHint is false. Otherwise it runs task 2, sets the deadline six
     * seconds ahead (uptime 50000 gives 56000), clears ready, and passes the same deadline to
     * schedule for task 3.
     */
    public final void scheduleCalibration(boolean displayHint) {
        if (displayHint) {
            BackgroundExecutor.execute(new DelegatingRunnable(2, this));
            long deadline = SystemClock.uptimeMillis() + 6000L;
            calibrationDeadline = deadline;
            ready = false;
            BackgroundExecutor.schedule(new DelegatingRunnable(3, this), deadline);
        }
    }

    /**
     * Sets ready before task 0 is handed to the executor.
     */
    public final void markReady() {
        ready = true;
        BackgroundExecutor.execute(new DelegatingRunnable(0, this));
    }

    /**
     * Does nothing once the activity is gone. Task 4 receives extMatrix on the UI thread. The
     * model matrix reaches the activity only in AUGMENTED_REALITY mode with AR not disabled.
     */
    public final void updatePose(float[] modelMatrix, float[] extMatrix) {
        WebRtcMeetingActivity activity = (WebRtcMeetingActivity) activityRef.get();
        if (activity != null) {
            AssistanceTaskRunnable r = new AssistanceTaskRunnable(4, extMatrix, this, activity);
            activity.runOnUiThread(r);

            // A non-null extMatrix needs at least six elements. An element 5 of 2.0 gives 0.5, and
            // 0 gives positive infinity under float division.
            Float focalLength = extMatrix == null ? null : 1.0F / extMatrix[5];

            if (activity.getAssistanceMode() == AssistanceMode.AUGMENTED_REALITY && !activity.isArDisabled()) {
                activity.setViewMatrix(modelMatrix);
            }
        }
    }
}
