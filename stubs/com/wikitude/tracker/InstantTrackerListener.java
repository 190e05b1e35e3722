/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.InstantTrackerListener (an AR engine that
 * no registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer
 * or SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them,
 * with no image behind them.
 */
package com.wikitude.tracker;

import com.wikitude.common.WikitudeError;

/** Told of an instant tracker's states, poses and planes. */
public interface InstantTrackerListener {
    void onStateChanged(InstantTracker tracker, InstantTrackingState state);

    void onStateChangeFailed(InstantTracker tracker, InstantTrackingState state, WikitudeError error);

    void onInitializationPoseChanged(InstantTracker tracker, InitializationPose pose);

    void onTrackingStarted(InstantTracker tracker, InstantTarget target);

    void onTracked(InstantTracker tracker, InstantTarget target);

    void onTrackingStopped(InstantTracker tracker);

    void onPlaneTracked(InstantTracker tracker, Plane plane);

    void onPlaneRecognized(InstantTracker tracker, Plane plane);

    void onPlaneLost(InstantTracker tracker, Plane plane);
}
