/*
 * Stand-in for React Native's com.facebook.react.views.progressbar.ReactProgressBarViewManager
 * (React Native, which no registry serves as a Java library). A plain stand-in that lets the app's
 * code run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.progressbar;

/** The view manager registered as "AndroidProgressBar". */
public class ReactProgressBarViewManager {
    public static final String REACT_CLASS = "AndroidProgressBar";

    public String getName() {
        return REACT_CLASS;
    }
}
