/*
 * Stand-in for React Native's com.facebook.react.views.switchview.ReactSwitchManager (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.switchview;

/** The view manager registered as "AndroidSwitch". */
public class ReactSwitchManager {
    public static final String REACT_CLASS = "AndroidSwitch";

    public String getName() {
        return REACT_CLASS;
    }
}
