/*
 * Stand-in for React Native's com.facebook.react.views.safeareaview.ReactSafeAreaViewManager
 * (React Native, which no registry serves as a Java library). A plain stand-in that lets the app's
 * code run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.safeareaview;

/** The view manager registered as "RCTSafeAreaView". */
public class ReactSafeAreaViewManager {
    public static final String REACT_CLASS = "RCTSafeAreaView";

    public String getName() {
        return REACT_CLASS;
    }
}
