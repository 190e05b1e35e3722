/*
 * Stand-in for React Native's com.facebook.react.views.text.ReactTextViewManager (React Native,
 * which no registry serves as a Java library). A plain stand-in that lets the app's code run:
 * there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.text;

/** The view manager registered as "RCTText". */
public class ReactTextViewManager {
    public static final String REACT_CLASS = "RCTText";

    public String getName() {
        return REACT_CLASS;
    }
}
