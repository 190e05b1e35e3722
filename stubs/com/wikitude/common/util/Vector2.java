/*
 * Stand-in for the Wikitude SDK's com.wikitude.common.util.Vector2 (an AR engine that no registry
 * serves). A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM
 * engine under the JVM, so cameras open and trackers start as the SDK would report them, with no
 * image behind them.
 */
package com.wikitude.common.util;

/** Two coordinates. */
public class Vector2<T extends Number> {
    public T x;
    public T y;

    public Vector2(T x, T y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
