/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.InstantTrackerScenePickingCallback (an AR
 * engine that no registry serves). A plain stand-in that lets the app's code run: there is no
 * camera, renderer or SLAM engine under the JVM, so cameras open and trackers start as the SDK
 * would report them, with no image behind them.
 */
package com.wikitude.tracker;

import com.wikitude.common.util.Vector3;

/** Given the point cloud coordinate of a screen point, or failure. */
public interface InstantTrackerScenePickingCallback {
    void onCompletion(boolean success, Vector3<Float> result);
}
