package com.dorvano.roots;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: keeps the resumed state, applies the orientations the screen
 * supports and tells subclasses when their content view has been set.
 */
public abstract class AppActivity extends AppCompatActivity {
    private boolean activityResumed = false;
    private boolean contentViewSet = false;
    private boolean activityStarted = false;
    private boolean interfaceOrientationLocked = false;
    private int interfaceOrientation = Configuration.ORIENTATION_UNDEFINED;

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    public boolean isContentViewSet() {
        return contentViewSet;
    }

    /** True between onStart and onStop. */
    public boolean isActivityStarted() {
        return activityStarted;
    }

    /**
     * True when the subclass requests its orientation itself, later than onCreate.
     */
    protected boolean isInterfaceOrientationUpdateDelayed() {
        return false;
    }

    /**
     * Locking pins the current orientation; unlocking requests the supported orientations again.
     */
    public void setInterfaceOrientationLocked(boolean locked) {
        if (interfaceOrientationLocked != locked) {
            interfaceOrientationLocked = locked;
            updateRequestedInterfaceOrientation();
        }
    }

    /**
     * Called when the configuration turns the interface to another orientation
     * (Configuration.ORIENTATION_*).
     */
    protected void onInterfaceOrientationChanged(int interfaceOrientation, int oldInterfaceOrientation) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int oldInterfaceOrientation = interfaceOrientation;
        interfaceOrientation = newConfig.orientation;
        if (oldInterfaceOrientation != interfaceOrientation) {
            onInterfaceOrientationChanged(interfaceOrientation, oldInterfaceOrientation);
        }
    }

    protected void updateRequestedInterfaceOrientation() {
        setRequestedOrientation(interfaceOrientationLocked
                ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : getSupportedInterfaceOrientations());
    }

    /**
     * The orientation requested for the screen; portrait unless a subclass allows more.
     */
    protected int getSupportedInterfaceOrientations() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Runs the block on the main thread once the delay in milliseconds has passed.
     */
    public void runOnUiThread(Runnable block, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(block, delayMillis);
    }

    /**
     * Queues the block on the main thread, also when called from it.
     */
    public void postOnUiThread(Runnable block) {
        new Handler(Looper.getMainLooper()).post(block);
    }

    /**
     * Called after each setContentView, once the views can be looked up.
     */
    protected void onContentViewSet() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interfaceOrientation = getResources().getConfiguration().orientation;
        if (!isInterfaceOrientationUpdateDelayed()) {
            updateRequestedInterfaceOrientation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStarted = true;
    }

    @Override
    protected void onStop() {
        activityStarted = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentViewSet = true;
        onContentViewSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentViewSet = true;
        onContentViewSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentViewSet = true;
        onContentViewSet();
    }
}
