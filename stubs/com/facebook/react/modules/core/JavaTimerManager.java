/*
 * Stand-in for React Native's com.facebook.react.modules.core.JavaTimerManager (React Native,
 * which no registry serves as a Java library). A plain stand-in that lets the app's code run:
 * there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * JavaScript timers, in the minified form the app's code reads: a its context, i whether it is
 * paused, a() and b() to re-arm its idle and frame callbacks.
 */
public class JavaTimerManager {
    public final ReactApplicationContext a;
    public final AtomicBoolean i = new AtomicBoolean(true);
    public JavaTimerManager(ReactApplicationContext context) {
        a = context;
    }

    /** Re-arms the idle callback, which runs JavaScript idle timers: there are none here. */
    public void a() {
    }

    /** Re-arms the frame callback, which runs JavaScript timers: there are none here. */
    public void b() {
    }
}
