/*
 * Base dialog fragment that logs each lifecycle callback. It observes LayoutResourcesFactory from
 * onCreate to onDestroy and reruns updateLayout on the main handler when the skin changes. Its
 * indicator-hidden and full-screen setters apply the change at once only while the fragment is
 * visible, and onStart reapplies both, so values set earlier take effect when it is shown.
 * onViewCreated finds the indicator view, shows the bottom navigation and then calls updateLayout
 * for subclasses to override. onResume reports the fragment to a CustomerActivity host as the
 * current one.
 */
package com.dorvano.client.layout.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.MainThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.logs.Logger;
import com.dorvano.utilities.Handlers;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A fragment with helper methods. And an observer of the LayoutResourcesFactory.
 */
@SuppressWarnings("unused")
public class DialogFragment extends androidx.fragment.app.DialogFragment implements LayoutResourcesFactory.Observer {
	/**
	 * Assigned in onViewCreated. It stays null if the layout has no view with that ID, and the
	 * indicator updates then do nothing.
	 */
	@SuppressWarnings("CanBeFinal")
	private ActivityIndicatorView mActivityIndicatorView = null;
	private boolean mActivityIndicatorViewHidden = true;
	private boolean mFullScreen = false;
    /**
     * Looked up again on each setVisibilityBottomNavigation call.
     */
    private BottomNavigationView mNavigation;

    // region Accessors
	// ---------------------------------------------------------

	protected ActivityIndicatorView getActivityIndicatorView() {
		return mActivityIndicatorView;
	}

	public boolean isActivityIndicatorViewHidden() {
		return mActivityIndicatorViewHidden;
	}

	@SuppressWarnings("WeakerAccess")
	@MainThread
	public void setActivityIndicatorViewHidden(boolean activityIndicatorViewHidden) {
		if (mActivityIndicatorViewHidden == activityIndicatorViewHidden) {
			return;
		}
		mActivityIndicatorViewHidden = activityIndicatorViewHidden;
		// While not visible only the flag changes, and onStart applies it later.
		if (isVisible()) {
			updateActivityIndicatorViewVisibility();
		}
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	/**
	 * Sets whether the layout should be full screen.
	 *
	 * @param fullScreen TRUE if the layout should be full screen, FALSE otherwise.
	 */
	public void setFullScreen(boolean fullScreen) {
		if (mFullScreen == fullScreen) {
			return;
		}
		mFullScreen = fullScreen;
		if (isVisible()) {
			updateDisplayForFullScreen();
		}
	}

	// endregion

	// region Overrides
	// ---------------------------------------------------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.logDebug(this, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		Logger.logDebug(this, "onAttach");
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logDebug(this, "onCreate");
		super.onCreate(savedInstanceState);

		// Paired with removeObserver in onDestroy, so skin callbacks stop once the fragment is
		// destroyed.
		LayoutResourcesFactory.getSharedInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.logDebug(this, "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Logger.logDebug(this, "onDestroy");
		LayoutResourcesFactory.getSharedInstance().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.logDebug(this, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Logger.logDebug(this, "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Logger.logDebug(this, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.logDebug(this, "onResume");
		super.onResume();

		final FragmentActivity activity = getActivity();
		if (activity instanceof CustomerActivity) {
			CustomerActivity customerActivity = (CustomerActivity) activity;
			customerActivity.setCurrentActiveFragment(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.logDebug(this, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Logger.logDebug(this, "onStart");
		super.onStart();

		// Reapplies both flags in case they were set while the fragment was not visible.
		updateActivityIndicatorViewVisibility();
		updateDisplayForFullScreen();
	}

	@Override
	public void onStop() {
		Logger.logDebug(this, "onStop");
		super.onStop();
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		Logger.logDebug(this, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		// Initialize the components.
		mActivityIndicatorView = view.findViewById(R.id.activity_indicator_view);
		// Shown by default. A subclass that wants it hidden must hide it after calling super.
		setVisibilityBottomNavigation(true);

		// Runs before the rest of a subclass's onViewCreated, so overrides may not have their own
		// views assigned yet.
		updateLayout();
	}

	// endregion

	// region Implementation
	// ---------------------------------------------------------

	protected void runOnUIThread(Runnable runnable) {
		Handlers.runOnMainHandler(runnable);
	}

	protected void updateDisplayForFullScreen() {
		// Assumes the host is an AppCompatActivity, and the cast throws if it is not.
		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity == null) {
			return;
		}
		boolean fullScreen = isFullScreen();

		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			if (fullScreen) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}

		Window window = activity.getWindow();
		if (window != null) {
			// One flag is added and the opposite one cleared, so the two never stay set together.
			// For fullScreen true, FLAG_FULLSCREEN is added and FLAG_FORCE_NOT_FULLSCREEN is
			// cleared.
			window.addFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.clearFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN : WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected void updateActivityIndicatorViewVisibility() {
		final ActivityIndicatorView activityIndicatorView = getActivityIndicatorView();
		if (activityIndicatorView == null) {
			return;
		}

		final FragmentActivity activity = getActivity();
		activity.runOnUiThread(() -> {
			// The flag is read inside the posted block, so it reflects its value when the block
			// runs.
			int visibility = isActivityIndicatorViewHidden() ? View.GONE : View.VISIBLE;
			activityIndicatorView.setVisibility(visibility);
		});
	}

	protected void updateLayout() {
		// Subclasses override this to refresh their layout.
	}

	// endregion

	// region LayoutResourcesFactory.Observer Interface
	// ---------------------------------------------------------

	@Override
	public void onAppSkinAppliedChanged(LayoutResourcesFactory sender, boolean isAppSkinApplied) {
		// Posted to the main handler so updateLayout runs on the main thread whichever thread
		// sends the notice.
		Handlers.postOnMainHandler(this::updateLayout);
	}

	@Override
	public void onAppSkinChanged(LayoutResourcesFactory sender) {
		Handlers.postOnMainHandler(this::updateLayout);
	}

    /**
     * Looks up the navigation view by ID in the host activity's layout. It does nothing if there
     * is no activity or no such view.
     */
    protected void setVisibilityBottomNavigation(boolean isVisible) {
        final Activity activity = getActivity();
        if (activity == null) { return; }
        mNavigation = activity.findViewById(R.id.navigation);
        if (mNavigation == null) {
            return;
        }
        if (isVisible) {
            mNavigation.setVisibility(View.VISIBLE);
        } else {
            mNavigation.setVisibility(View.GONE);
        }
    }

    // endregion
}
