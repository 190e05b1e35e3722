/*
 * Base fragment that keeps three display flags (activity indicator hidden, full screen, no action
 * bar) and applies them to the indicator view in its layout and to the host activity's action bar
 * and window. The host activity is kept as a listener from onAttach until onDetach. Between
 * onCreate and onDestroy the fragment is registered with the shared LayoutResourcesFactory, and
 * each skin change queues a layout update on the UI thread. The setters store a flag and apply it
 * at once only while the fragment is visible; otherwise onResume applies it. The color helpers
 * wrap factory lookups and return null after logging a failure.
 */
package com.dorvano.client.layout.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.OnActyLoginFragmentsListener;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.OperatorLoginActivity;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppFragment;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.utilities.Utilities;

public class Fragment extends AppFragment implements LayoutResourcesFactory.Observer {
    // Instance Variables
    private OnActyFragmentsListener _listener;

    // MARK: Instance Variables

    private ActivityIndicatorView _activityIndicatorView = null;

    /**
     * Null until onPrepareLayout looks up R.id.activity_indicator_view, and it stays null if the
     * layout has no such view.
     */
    protected ActivityIndicatorView getActivityIndicatorView() {
        return _activityIndicatorView;
    }

    // MARK: Public Methods

    // Properties

    private boolean _activityIndicatorViewHidden = true;

    public boolean isActivityIndicatorViewHidden() {
        return _activityIndicatorViewHidden;
    }

    /**
     * Setting the current value returns early; while hidden, the flag is only stored and onResume
     * applies it later.
     */
    public void setActivityIndicatorViewHidden(boolean activityIndicatorViewHidden) {
        if (_activityIndicatorViewHidden == activityIndicatorViewHidden) {
            return;
        }

        _activityIndicatorViewHidden = activityIndicatorViewHidden;

        if (isVisible()) {
            updateActivityIndicatorViewVisibility();
        }
    }

    private boolean _fullScreen = false;

    public boolean isFullScreen() {
        return _fullScreen;
    }

    /**
     * Reapplies both the full-screen and the action-bar state even when the flags have not
     * changed, and whether or not the fragment is visible.
     */
    public void refreshFullScreenMode() {
        updateDisplayForFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        if (_fullScreen == fullScreen) {
            return;
        }

        _fullScreen = fullScreen;

        if (isVisible()) {
            updateDisplayForFullScreen();
        }
    }

    private boolean _noActionBar = false;

    public boolean isNoActionBar() {
        return _noActionBar;
    }

    /**
     * Uses the same updateDisplayForFullScreen call as setFullScreen, so changing either flag
     * reapplies both.
     */
    public void setNoActionBar(boolean noActionBar) {
        if (_noActionBar == noActionBar) {
            return;
        }

        _noActionBar = noActionBar;

        if (isVisible()) {
            updateDisplayForFullScreen();
        }
    }

    protected OnActyFragmentsListener getListener() {
        return _listener;
    }

    /**
     * Set only when the host is an OperatorLoginActivity; otherwise it stays null.
     */
    private OnActyLoginFragmentsListener _loginListener = null;
    protected OnActyLoginFragmentsListener getLoginListener() {
        return this._loginListener;
    }

    // Fragment

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        final Activity activity = getActivity();

        // If the activity does not implement the interface, _listener stays null, so subclasses
        // must check it before use.
        if (activity instanceof OnActyFragmentsListener) {
            _listener = (OnActyFragmentsListener) activity;
        }
        // The check is against the concrete activity class, not the listener interface, so only
        // that activity supplies a login listener.
        if (activity instanceof OperatorLoginActivity) {
            this._loginListener = (OnActyLoginFragmentsListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assert observers.
        LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();
        // Paired with removeObserver in onDestroy so the shared factory stops notifying this
        // fragment once it is destroyed.
        layoutResourcesFactory.addObserver(this);
    }

    @Override
    public void onDestroy() {
        LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();
        // Unregistered before super.onDestroy so no skin callback reaches a fragment that is
        // tearing down.
        layoutResourcesFactory.removeObserver(this);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Both references are cleared so a detached fragment no longer holds its former activity.
        _listener = null;
        _loginListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a CustomerActivity host is told which fragment is active; other hosts are skipped
        // by the null check.
        CustomerActivity activity = Utilities
                .filterByType(getActivity(), CustomerActivity.class);

        if (activity != null) {
            activity.setCurrentActiveFragment(this);
        }

        // Applying both states here covers flag changes made while the fragment was not visible,
        // because the setters skip the update then.
        updateActivityIndicatorViewVisibility();
        updateDisplayForFullScreen();
    }

    @Override
    protected void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        _activityIndicatorView = (ActivityIndicatorView) view.findViewById(R.id.activity_indicator_view);

        // The base class shows the bottom navigation; subclasses can override
        // setVisibilityBottomNavigation to change this.
        setVisibilityBottomNavigation(true);
    }

    // MARK: Protected Methods



    // Actions

    protected void updateDisplayForFullScreen() {
        // Does nothing unless the host is an AppCompatActivity, since the support action bar is
        // needed.
        AppCompatActivity activity = Utilities.filterByType(getActivity(), AppCompatActivity.class);

        if (activity == null) {
            return;
        }

        boolean fullScreen = isFullScreen();
        boolean noActionBar = isNoActionBar();

        // Action bar.
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            if (noActionBar) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }

        // Window.
        Window window = activity.getWindow();

        if (window != null) {
            // Each call adds one flag and clears the other, so the two never stay set together;
            // with fullScreen true, FLAG_FULLSCREEN is added and FLAG_FORCE_NOT_FULLSCREEN is
            // cleared.
            window.addFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN : WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void updateActivityIndicatorViewVisibility() {
        // GONE rather than INVISIBLE, so a hidden indicator takes no space in the layout.
        Views.setViewVisibility(getActivityIndicatorView(), isActivityIndicatorViewHidden() ? View.GONE : View.VISIBLE);
    }

    // LayoutResourcesFactory.Observer

    @Override
    public void onAppSkinAppliedChanged(LayoutResourcesFactory sender, boolean isAppSkinApplied) {
        // runOnUiThread moves the layout refresh onto the UI thread, whichever thread sends the
        // notification.
        runOnUiThread(() -> setNeedsUpdateLayout());
    }

    @Override
    public void onAppSkinChanged(LayoutResourcesFactory sender) {
        runOnUiThread(() -> setNeedsUpdateLayout());
    }

    protected void setVisibilityBottomNavigation(boolean isVisible){
        Activity activity = this.getActivity();

        if(activity != null) {
            // Looked up in the activity's view hierarchy rather than the fragment's, because the
            // navigation view belongs to the host.
            View bottomNavigation = activity.findViewById( R.id.navigation);

            Views.setViewVisibility(bottomNavigation,(isVisible)?View.VISIBLE:View.GONE);

        }
    }

    /**
     * Returns null instead of throwing when the lookup fails, so callers must check before
     * unboxing; the other four color getters follow the same pattern.
     */
    protected Integer getBackgroundColor(LayoutResourcesFactory layoutResourcesFactory, Context context) {
        Integer color = null;
        try {
            color = Integer.valueOf(layoutResourcesFactory.getBackgroundColor(context));
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger.logError(getLogTag(), "Failed to get background color.", exception);
        }
        return color;
    }

    protected Integer getButtonTextColor(LayoutResourcesFactory layoutResourcesFactory, Context context) {
        Integer color = null;
        try {
            color = Integer.valueOf(layoutResourcesFactory.getButtonTextColor(context));
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger.logError(getLogTag(), "Failed to get button text color.", exception);
        }
        return color;
    }

    protected Integer getCheckboxTintColor(LayoutResourcesFactory layoutResourcesFactory, Context context) {
        Integer color = null;
        try {
            color = Integer.valueOf(layoutResourcesFactory.getCheckboxTintColor(context));
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger.logError(getLogTag(), "Failed to get checkbox tint color.", exception);
        }
        return color;
    }

    protected Integer getTextColor(LayoutResourcesFactory layoutResourcesFactory, Context context) {
        Integer color = null;
        try {
            color = Integer.valueOf(layoutResourcesFactory.getTextColor(context));
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger.logError(getLogTag(), "Failed to get text color.", exception);
        }
        return color;
    }

    protected Integer getTitleTextColor(LayoutResourcesFactory layoutResourcesFactory, Context context) {
        Integer color = null;
        try {
            color = Integer.valueOf(layoutResourcesFactory.getTitleTextColor(context));
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger.logError(getLogTag(), "Failed to get title text color.", exception);
        }
        return color;
    }
}
