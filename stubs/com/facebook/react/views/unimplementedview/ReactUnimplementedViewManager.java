/*
 * Stand-in for React Native's
 * com.facebook.react.views.unimplementedview.ReactUnimplementedViewManager (React Native, which no
 * registry serves as a Java library). A plain stand-in that lets the app's code run: there is no
 * JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.unimplementedview;

/** The view manager registered as "UnimplementedNativeView". */
public class ReactUnimplementedViewManager {
    public static final String REACT_CLASS = "UnimplementedNativeView";

    public String getName() {
        return REACT_CLASS;
    }
}
