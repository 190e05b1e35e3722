/*
 * Variant of the indicator base built on BaseFragment that also keeps a reference to the bottom
 * navigation view. It registers with ThemeManager in S, unregisters in V, and marks itself the
 * drawer's active fragment in g0. The indicator's visibility is pushed to the UI thread through a
 * UiAction both when the hidden flag changes and on each i0. l0 looks up the indicator, shows the
 * navigation and then calls onNavigationReady.
 */
package app.chat.expert;

import actions.ErrorAction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.ViewLifecycleListener;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.roots.BaseFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.BackgroundExecutor;

import actions.UiAction;

public class NavigationIndicatorFragment extends BaseFragment implements ViewLifecycleListener {
    private ActivityIndicatorView indicatorView = null;
    private boolean indicatorHidden = true;
    private BottomNavigationView navigationView;

    /**
     * Sets GONE (8) when the fragment's flag says hidden and VISIBLE (0) otherwise. The method is
     * static, so both the fragment to read and the view to change are passed in.
     */
    public static void applyIndicatorVisibility(NavigationIndicatorFragment navigationIndicatorFragment, ActivityIndicatorView activityIndicatorView) {
        activityIndicatorView.setVisibility(navigationIndicatorFragment.indicatorHidden ? 8 : 0);
    }

    @Override
    public final void S(Bundle bundle) {
        super.S(bundle);
        ThemeManager.getInstance().register(this);
    }

    @Override
    public final void V() {
        ThemeManager.getInstance().unregister(this);
        super.V();
    }

    @Override
    public final void onShow() {
        // onShow and onHide post the same action to BackgroundExecutor, so the two behave alike.
        BackgroundExecutor.post(new ErrorAction(14, this));
    }

    @Override
    public final void g0() {
        super.g0();
        BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) Utilities.castOrNull(BaseDrawerActivity.class, p());
        if (baseDrawerActivity != null) {
            baseDrawerActivity.setActiveFragment(this);
        }
    }

    public final ActivityIndicatorView getIndicatorView() {
        return this.indicatorView;
    }

    @Override
    public final void onHide() {
        BackgroundExecutor.post(new ErrorAction(14, this));
    }

    /**
     * Unchanged values are ignored. A change reaches the view only when N() is true and the
     * indicator exists, and it goes through runOnUiThread so this method can be called from a
     * background thread.
     */
    public final void setIndicatorHidden(boolean z) {
        if (this.indicatorHidden != z) {
            this.indicatorHidden = z;
            if (N()) {
                ActivityIndicatorView activityIndicatorView = this.indicatorView;
                if (activityIndicatorView == null) {
                    return;
                }
                p().runOnUiThread(new UiAction(this, 24, activityIndicatorView));
            }
        }
    }

    public final void setIndicatorVisible(boolean visible) {
        // Inverts the argument, so passing true clears the hidden flag.
        setIndicatorHidden(!visible);
    }

    public final void setNavigationVisible(boolean z) {
        Activity activity = p();
        if (activity != null) {
            BottomNavigationView bottomNavigationView = (BottomNavigationView) activity.findViewById(R.id.navigation);
            // The field is overwritten on every call, and becomes null when the activity has no
            // navigation view.
            this.navigationView = bottomNavigationView;
            if (bottomNavigationView != null) {
                if (z) {
                    bottomNavigationView.setVisibility(0);
                } else {
                    bottomNavigationView.setVisibility(8);
                }
            }
        }
    }

    public void onNavigationReady() {
    }

    @Override
    public final void i0() {
        super.i0();
        ActivityIndicatorView activityIndicatorView = this.indicatorView;
        // Skipped until l0 has found the indicator.
        if (activityIndicatorView != null) {
            p().runOnUiThread(new UiAction(this, 24, activityIndicatorView));
        }
    }

    @Override
    public void l0(View view, Bundle bundle) {
        super.l0(view, bundle);
        this.indicatorView = (ActivityIndicatorView) view.findViewById(R.id.activity_indicator_view);
        setNavigationVisible(true);
        // Runs after the indicator and the navigation are set up, so a subclass can use
        // getIndicatorView here.
        onNavigationReady();
    }
}
