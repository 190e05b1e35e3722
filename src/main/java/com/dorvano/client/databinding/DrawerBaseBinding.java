/*
 * Abstract holder for a drawer screen's views: the DrawerLayout, a RecyclerView menu, a root
 * container frame, an action-bar alert frame with its text, an activity indicator, and a top bar
 * wrapped as ChatSettingsViews. A subclass finds these views and passes them in. The constructor
 * stores each one unchanged and tells the base class to observe no local fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.ActivityIndicatorView;

import viewbinding.ChatSettingsViews;

public abstract class DrawerBaseBinding extends androidx.databinding.ViewDataBinding {

    public static final int NONE;

    public final FrameLayout actionBarAlert;

    public final TextView actionBarAlertText;

    public final DrawerLayout drawerLayout;

    public final RecyclerView drawerMenu;

    public final ActivityIndicatorView activityIndicatorView;

    public final FrameLayout rootViewContainer;

    /**
     * May be null: DrawerBinding passes null when no top-bar view was mapped.
     */
    public final ChatSettingsViews topBar;

    static {
        NONE = 0;
    }

    public DrawerBaseBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            FrameLayout actionBarAlert, TextView actionBarAlertText,
            DrawerLayout drawerLayout, RecyclerView drawerMenu,
            ActivityIndicatorView activityIndicatorView,
            FrameLayout rootViewContainer,
                                ChatSettingsViews topBar) {
        super(_bindingComponent, _root, 0);
        this.actionBarAlert = actionBarAlert;
        this.actionBarAlertText = actionBarAlertText;
        this.drawerLayout = drawerLayout;
        this.drawerMenu = drawerMenu;
        this.activityIndicatorView = activityIndicatorView;
        this.rootViewContainer = rootViewContainer;
        this.topBar = topBar;
    }
}
