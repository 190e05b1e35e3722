/*
 * Abstract binding holder for a footer row: title and subtitle labels, left and right icons, a
 * spacer, a divider and its container, each a public final field. A concrete subclass finds the
 * views and hands them to this constructor.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseFooterBinding extends ViewDataBinding {

    public final TextView titleLabel;

    public final ConstraintLayout footerContainer;

    public final ImageView leftIcon;

    public final ImageView rightIcon;

    public final Space spaceView;

    public final TextView subtitleLabel;

    public final View divider;

    /**
     * Assigns the views as passed; the 0 declares no observed fields to ViewDataBinding.
     */
    public BaseFooterBinding(DataBindingComponent _bindingComponent, View _root,
                             TextView titleLabel, ConstraintLayout footerContainer,
                             ImageView leftIcon, ImageView rightIcon, Space spaceView,
                             TextView subtitleLabel, View divider) {
        super(_bindingComponent, _root, 0);
        this.titleLabel = titleLabel;
        this.footerContainer = footerContainer;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.spaceView = spaceView;
        this.subtitleLabel = subtitleLabel;
        this.divider = divider;
    }
}
