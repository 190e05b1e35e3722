/*
 * Stand-in for React Native's com.facebook.react.views.drawer.ReactDrawerLayoutManager (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.drawer;

/** The view manager registered as "AndroidDrawerLayout". */
public class ReactDrawerLayoutManager {
    public static final String REACT_CLASS = "AndroidDrawerLayout";

    public String getName() {
        return REACT_CLASS;
    }
}
