/*
 * Stand-in for React Native's com.facebook.react.views.swiperefresh.SwipeRefreshLayoutManager
 * (React Native, which no registry serves as a Java library). A plain stand-in that lets the app's
 * code run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.swiperefresh;

/** The view manager registered as "AndroidSwipeRefreshLayout". */
public class SwipeRefreshLayoutManager {
    public static final String REACT_CLASS = "AndroidSwipeRefreshLayout";

    public String getName() {
        return REACT_CLASS;
    }
}
