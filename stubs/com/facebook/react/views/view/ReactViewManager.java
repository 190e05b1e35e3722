/*
 * Stand-in for React Native's com.facebook.react.views.view.ReactViewManager (React Native, which
 * no registry serves as a Java library). A plain stand-in that lets the app's code run: there is
 * no JavaScript engine here.
 */
package com.facebook.react.views.view;

import android.util.Log;
import android.view.View;

/** Makes and updates React's plain views. */
public class ReactViewManager {
    public static final String REACT_CLASS = "RCTView";

    /**
     * The click listener of a focusable React view: it reports the click to JavaScript, which
     * does not run here, so the click has no further effect.
     */
    public static void a(Object reactView, View clicked) {
        Log.d(REACT_CLASS, "click on " + reactView + " not dispatched: no JavaScript runtime");
    }

    public String getName() {
        return REACT_CLASS;
    }
}
