/*
 * Stand-in for React Native's com.facebook.react.common.LifecycleState (React Native, which no
 * registry serves as a Java library). A plain stand-in that lets the app's code run: there is no
 * JavaScript engine here.
 */
package com.facebook.react.common;

/** Where the React host is in its activity's lifecycle. */
public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
