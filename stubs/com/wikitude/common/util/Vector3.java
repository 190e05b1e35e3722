/*
 * Stand-in for the Wikitude SDK's com.wikitude.common.util.Vector3 (an AR engine that no registry
 * serves). A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM
 * engine under the JVM, so cameras open and trackers start as the SDK would report them, with no
 * image behind them.
 */
package com.wikitude.common.util;

/** Three coordinates. */
public class Vector3<T extends Number> {
    public T x;
    public T y;
    public T z;

    public Vector3(T x, T y, T z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
