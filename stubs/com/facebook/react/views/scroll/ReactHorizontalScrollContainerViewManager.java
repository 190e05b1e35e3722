/*
 * Stand-in for React Native's
 * com.facebook.react.views.scroll.ReactHorizontalScrollContainerViewManager (React Native, which
 * no registry serves as a Java library). A plain stand-in that lets the app's code run: there is
 * no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.scroll;

/** The view manager registered as "AndroidHorizontalScrollContentView". */
public class ReactHorizontalScrollContainerViewManager {
    public static final String REACT_CLASS = "AndroidHorizontalScrollContentView";

    public String getName() {
        return REACT_CLASS;
    }
}
