/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactContext (React Native, which no
 * registry serves as a Java library). A plain stand-in that lets the app's code run: there is no
 * JavaScript engine here.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.common.LifecycleState;

import java.lang.ref.WeakReference;

/** The context of a React instance, following its host activity's lifecycle. */
public class ReactContext extends ContextWrapper {
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        lifecycleState = LifecycleState.RESUMED;
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostPause() {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }
}
