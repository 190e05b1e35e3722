/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.InstantTarget (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.tracker;

/** The tracked plane, seen from the camera. */
public class InstantTarget {
    private final float[] viewMatrix;

    InstantTarget(float[] viewMatrix) {
        this.viewMatrix = viewMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix.clone();
    }
}
