/*
 * Stand-in for React Native's com.facebook.react.runtime.ReactHostImpl (React Native, which no
 * registry serves as a Java library). A plain stand-in that lets the app's code run: there is no
 * JavaScript engine here.
 */
package com.facebook.react.runtime;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.google.android.gms.internal.measurement.o4_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The React host, in the minified form the app's code reads: l the current activity, o the
 * lifecycle state holder, q the back button handler, b() the current React context, f and g its
 * log. No React instance is ever started, so there is no current context.
 */
public class ReactHostImpl {
    public final AtomicReference<Activity> l = new AtomicReference<>();
    public final o4_2 o = new o4_2();
    public Object q;

    public ReactHostImpl() {
        o.c = LifecycleState.BEFORE_CREATE;
    }

    /** The current React context: none, as no React instance is ever started here. */
    public ReactContext b() {
        return null;
    }

    public void f(String method) {
        Log.d("ReactHost", method);
    }

    public void g(String method, String message) {
        Log.d("ReactHost", method + ": " + message);
    }
}
