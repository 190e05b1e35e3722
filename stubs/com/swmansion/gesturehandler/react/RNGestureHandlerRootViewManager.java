/*
 * Stand-in for react-native-gesture-handler's
 * com.swmansion.gesturehandler.react.RNGestureHandlerRootViewManager
 * (react-native-gesture-handler, which no registry serves as a Java library). A plain stand-in
 * that lets the app's code run: there is no JavaScript engine here. Only what the app calls.
 */
package com.swmansion.gesturehandler.react;

/** The view manager registered as "RNGestureHandlerRootView". */
public class RNGestureHandlerRootViewManager {
    public static final String REACT_CLASS = "RNGestureHandlerRootView";

    public String getName() {
        return REACT_CLASS;
    }
}
