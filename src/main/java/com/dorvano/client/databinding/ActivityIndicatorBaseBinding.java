/*
 * Abstract holder for three views of an activity-indicator screen: the indicator itself, a
 * FrameLayout kept as prefContainer, and a top bar wrapped as ChatSettingsViews. A subclass looks
 * the views up and passes them to the constructor, which stores them unchanged.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import com.dorvano.client.layout.ActivityIndicatorView;

import viewbinding.ChatSettingsViews;

public abstract class ActivityIndicatorBaseBinding extends androidx.databinding.ViewDataBinding {

    public static final int NONE;

    public final ActivityIndicatorView activityIndicatorView;

    public final FrameLayout prefContainer;

    public final ChatSettingsViews topBar;

    static {
        NONE = 0;
    }

    public ActivityIndicatorBaseBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            ActivityIndicatorView activityIndicatorView,
            FrameLayout prefContainer,
                                           ChatSettingsViews topBar) {
        // Passes 0 as the count of observable local fields, so the base class watches nothing for
        // this binding.
        super(_bindingComponent, _root, 0);
        this.activityIndicatorView = activityIndicatorView;
        this.prefContainer = prefContainer;
        this.topBar = topBar;
    }
}
