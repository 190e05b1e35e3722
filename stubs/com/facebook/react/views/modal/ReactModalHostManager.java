/*
 * Stand-in for React Native's com.facebook.react.views.modal.ReactModalHostManager (React Native,
 * which no registry serves as a Java library). A plain stand-in that lets the app's code run:
 * there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.modal;

/** The view manager registered as "RCTModalHostView". */
public class ReactModalHostManager {
    public static final String REACT_CLASS = "RCTModalHostView";

    public String getName() {
        return REACT_CLASS;
    }
}
