/*
 * Stand-in for the Wikitude SDK's com.wikitude.tracker.Plane (an AR engine that no registry
 * serves). A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM
 * engine under the JVM, so cameras open and trackers start as the SDK would report them, with no
 * image behind them.
 */
package com.wikitude.tracker;

/** A plane found by the tracker. */
public class Plane {
    private final int uniqueId;
    private final float[] matrix;

    Plane(int uniqueId, float[] matrix) {
        this.uniqueId = uniqueId;
        this.matrix = matrix;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public float[] getMatrix() {
        return matrix.clone();
    }
}
