/*
 * Stand-in for react-native-gesture-handler's
 * com.swmansion.gesturehandler.react.RNGestureHandlerButtonViewManager
 * (react-native-gesture-handler, which no registry serves as a Java library). A plain stand-in
 * that lets the app's code run: there is no JavaScript engine here. Only what the app calls.
 */
package com.swmansion.gesturehandler.react;

/** The view manager registered as "RNGestureHandlerButton". */
public class RNGestureHandlerButtonViewManager {
    public static final String REACT_CLASS = "RNGestureHandlerButton";

    public String getName() {
        return REACT_CLASS;
    }
}
