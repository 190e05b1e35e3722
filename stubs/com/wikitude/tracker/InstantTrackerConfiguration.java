/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.InstantTrackerConfiguration (an AR engine
 * that no registry serves). A plain stand-in that lets the app's code run: there is no camera,
 * renderer or SLAM engine under the JVM, so cameras open and trackers start as the SDK would
 * report them, with no image behind them.
 */
package com.wikitude.tracker;

/** Settings of an instant tracker. */
public class InstantTrackerConfiguration {
    float trackingPlaneOrientation;
    boolean smartEnabled = true;

    public void setTrackingPlaneOrientation(float degrees) {
        trackingPlaneOrientation = degrees;
    }

    public void setSMARTEnabled(boolean enabled) {
        smartEnabled = enabled;
    }
}
