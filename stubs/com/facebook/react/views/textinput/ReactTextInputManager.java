/*
 * Stand-in for React Native's com.facebook.react.views.textinput.ReactTextInputManager (React
 * Native, which no registry serves as a Java library). A plain stand-in that lets the app's code
 * run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.textinput;

/** The view manager registered as "AndroidTextInput". */
public class ReactTextInputManager {
    public static final String REACT_CLASS = "AndroidTextInput";

    public String getName() {
        return REACT_CLASS;
    }
}
