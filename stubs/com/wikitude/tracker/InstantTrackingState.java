/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.InstantTrackingState (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.tracker;

/** The states of an instant tracker. */
public enum InstantTrackingState {
    Initializing, Tracking
}
