/*
 * Stand-in for React Native's com.facebook.react.views.text.ReactVirtualTextViewManager (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.text;

/** The view manager registered as "RCTVirtualText". */
public class ReactVirtualTextViewManager {
    public static final String REACT_CLASS = "RCTVirtualText";

    public String getName() {
        return REACT_CLASS;
    }
}
