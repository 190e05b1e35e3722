/*
 * Stand-in for the Wikitude SDK's com.wikitude.common.ErrorCallback (an AR engine that no registry
 * serves). A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM
 * engine under the JVM, so cameras open and trackers start as the SDK would report them, with no
 * image behind them.
 */
package com.wikitude.common;

/** Told of an error. */
public interface ErrorCallback {
    void onError(WikitudeError error);
}
