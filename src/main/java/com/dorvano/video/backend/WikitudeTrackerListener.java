/*
 * Receives InstantTracker events for one WikitudeTracker and turns them into ArTrackingController
 * calls and native tracking-lost flags. It switches to tracking by itself once the initialization
 * pose allows it, marks the controller ready and pushes poses while a target is tracked, clears
 * the pose and flags loss when tracking stops, and sends the controller back to calibration when a
 * state change fails. The pushed pose is InputManager's current view and projection matrices.
 */
package com.dorvano.video.backend;

import android.util.Log;

import com.dorvano.client.dependencies.webrtc.activities.ArTrackingController;
import com.dorvano.video.ArListener;
import com.dorvano.video.InputManager;
import com.wikitude.common.WikitudeError;
import com.wikitude.tracker.InitializationPose;
import com.wikitude.tracker.InstantTarget;
import com.wikitude.tracker.InstantTracker;
import com.wikitude.tracker.InstantTrackerListener;
import com.wikitude.tracker.InstantTrackingState;
import com.wikitude.tracker.Plane;

final class WikitudeTrackerListener implements InstantTrackerListener {
    WikitudeTrackerListener(final WikitudeTracker tracker) {
        this.owner = tracker;
    }

    @Override
    public void onInitializationPoseChanged(final InstantTracker instantTracker, final InitializationPose initializationPose) {
        Log.d("WikitudeBackend", "onInitializationPoseChanged()");
        // The owner's tracker is read instead of the callback argument and checked for null,
        // because stopTracking may already have cleared it; once canStartTracking holds, tracking
        // begins without waiting for the user.
        if (WikitudeTracker.getInstantTracker(this.owner) != null && WikitudeTracker.getInstantTracker(this.owner).canStartTracking()) {
            WikitudeTracker.getInstantTracker(this.owner).setState(InstantTrackingState.Tracking);
        }
    }

    @Override
    public void onPlaneLost(final InstantTracker instantTracker, final Plane plane) {
    }

    @Override
    public void onPlaneRecognized(final InstantTracker instantTracker, final Plane plane) {
    }

    @Override
    public void onPlaneTracked(final InstantTracker instantTracker, final Plane plane) {
    }

    @Override
    public void onStateChangeFailed(final InstantTracker instantTracker, final InstantTrackingState instantTrackingState, final WikitudeError wikitudeError) {
        Log.d("WikitudeBackend", "onStateChangeFailed()");
        final ArListener listener = this.owner.listener;
        wikitudeError.getDescription();
        ((ArTrackingController) listener).beginCalibration();
    }

    @Override
    public void onStateChanged(final InstantTracker instantTracker, final InstantTrackingState instantTrackingState) {
        Log.d("WikitudeBackend", "onStateChanged() " + instantTrackingState);
    }

    @Override
    public void onTracked(final InstantTracker instantTracker, final InstantTarget instantTarget) {
        // Called for every tracked update, so the pose is refreshed each time.
        this.updateMatricesFromTarget(instantTarget);
    }

    @Override
    public void onTrackingStarted(final InstantTracker instantTracker, final InstantTarget instantTarget) {
        // The controller is marked ready and native code is told tracking is not lost before the
        // first pose is pushed.
        Log.d("WikitudeBackend", "onTrackingStarted()");
        ((ArTrackingController) this.owner.listener).markReady();
        WikitudeBackend.setTrackingLost(this.owner.backend, false);
        this.updateMatricesFromTarget(instantTarget);
    }

    @Override
    public void onTrackingStopped(final InstantTracker instantTracker) {
        Log.d("WikitudeBackend", "onTrackingStopped()");
        ((ArTrackingController) this.owner.listener).updatePose(null, null);
        WikitudeBackend.setTrackingLost(this.owner.backend, true);
    }

    /**
     * Ignores the target's own data and sends InputManager's current view matrix and display
     * projection matrix to the controller.
     */
    public void updateMatricesFromTarget(final InstantTarget instantTarget) {
        final ArListener listener = this.owner.listener;
        final float[] viewMatrix = InputManager.getViewMatrix();
        final float[] displayProjectionMatrix = InputManager.getDisplayProjectionMatrix();
        InputManager.getDisplayWidth();
        InputManager.getDisplayHeight();
        ((ArTrackingController) listener).updatePose(viewMatrix, displayProjectionMatrix);
    }

    /**
     * The tracker whose instantTracker, listener and backend these callbacks read.
     */
    final WikitudeTracker owner;
}
