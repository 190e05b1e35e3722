/*
 * Stand-in for React Native's com.facebook.react.views.scroll.ReactScrollViewManager (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.scroll;

/** The view manager registered as "RCTScrollView". */
public class ReactScrollViewManager {
    public static final String REACT_CLASS = "RCTScrollView";

    private final Object fpsListener;

    /** The constructor with defaults: a null listener when bit 1 of the mask is set. */
    public ReactScrollViewManager(Object fpsListener, int defaultsMask, Object marker) {
        this.fpsListener = (defaultsMask & 1) != 0 ? null : fpsListener;
    }

    public String getName() {
        return REACT_CLASS;
    }
}
