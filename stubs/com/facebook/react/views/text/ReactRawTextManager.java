/*
 * Stand-in for React Native's com.facebook.react.views.text.ReactRawTextManager (React Native,
 * which no registry serves as a Java library). A plain stand-in that lets the app's code run:
 * there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.text;

/** The view manager registered as "RCTRawText". */
public class ReactRawTextManager {
    public static final String REACT_CLASS = "RCTRawText";

    public String getName() {
        return REACT_CLASS;
    }
}
