/*
 * Keeps the drawer toggle in step with a BaseDrawerActivity's drawer. After each open or close it
 * logs the event and refreshes the navigation title from the activity's current top bar item. Both
 * callbacks reach the activity only through the weak reference, so a collected activity gets just
 * the base toggle behaviour.
 */
package com.dorvano.client.layout.activities;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dispatch.Logger2;

import com.dorvano.client.R;

import appbar.DrawerItem;

import java.lang.ref.WeakReference;

/**
 * Designated listener for {@link BaseDrawerActivity} drawer interaction events.
 */

public final class DrawerToggleListener extends ActionBarDrawerToggle {

    /**
     * Activity.
     */
    final BaseDrawerActivity activity;

    /**
     * Weak reference to the activity.
     */
    final WeakReference activityRef;

    public DrawerToggleListener(
            final BaseDrawerActivity baseActivity,
            final BaseDrawerActivity toolbarActivity,
            final DrawerLayout drawerLayout,
            final WeakReference activityRef
    ){

        // The toolbar activity and drawer go to the base toggle, which uses the two strings as
        // accessibility descriptions for the open and closed states.
        super(toolbarActivity, drawerLayout, R.string.drawer_open, R.string.drawer_close);

        this.activity = baseActivity;
        this.activityRef = activityRef;
    }

    @Override
    public final void onDrawerOpened(final View drawerView) {

        // The base call comes first, so the toggle's indicator updates even when the activity is
        // gone.
        super.onDrawerOpened(drawerView);

        final BaseDrawerActivity _this = (BaseDrawerActivity) this.activityRef.get();

        if (_this != null) {
            Logger2.logDebug(_this, "onDrawerOpened");

            final DrawerItem item = _this.getTopBar();

            // A null top bar leaves the title unchanged.
            if (item != null) _this.updateNavigationTitle(item);
        }
    }

    @Override
    public final void onDrawerClosed(final View drawerView) {

        super.onDrawerClosed(drawerView);

        final BaseDrawerActivity _this = (BaseDrawerActivity) this.activityRef.get();

        if (_this != null) {
            Logger2.logDebug(_this, "onDrawerClosed");

            final DrawerItem item = _this.getTopBar();

            if (item != null) _this.updateNavigationTitle(item);
        }
    }
}
