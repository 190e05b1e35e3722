package com.dorvano.roots;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    public boolean isContentViewSet() {
        return contentViewSet;
    }

    /**
     * The orientation requested for the screen; portrait unless a subclass allows more.
     */
    protected int getSupportedInterfaceOrientations() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Called after each setContentView, once the views can be looked up.
     */
    protected void onContentViewSet() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getSupportedInterfaceOrientations());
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
