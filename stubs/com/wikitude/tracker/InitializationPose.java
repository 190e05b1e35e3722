/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.InitializationPose (an AR engine that no
 * registry serves). A plain stand-in that lets the app's code run: there is no camera, renderer or
 * SLAM engine under the JVM, so cameras open and trackers start as the SDK would report them, with
 * no image behind them.
 */
package com.wikitude.tracker;

/** Where the tracking plane would be placed if tracking started now. */
public class InitializationPose {
    private final float[] matrix;

    InitializationPose(float[] matrix) {
        this.matrix = matrix;
    }

    public float[] getMatrix() {
        return matrix.clone();
    }
}
