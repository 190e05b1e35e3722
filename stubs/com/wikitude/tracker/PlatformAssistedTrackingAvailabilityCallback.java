/*
 * Stand-in for the Wikitude SDK's
 * com.wikitude.tracker.PlatformAssistedTrackingAvailabilityCallback (an AR engine that no registry
 * serves). A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM
 * engine under the JVM, so cameras open and trackers start as the SDK would report them, with no
 * image behind them.
 */
package com.wikitude.tracker;

/** Told whether platform assisted tracking is available, first that the query runs. */
public interface PlatformAssistedTrackingAvailabilityCallback {
    void onAvailabilityChanged(SmartAvailability availability);
}
