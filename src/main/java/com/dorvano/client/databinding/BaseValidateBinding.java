/*
 * Abstract binding holder for a validation screen. It has two title fields, titleLabel and
 * titleLabelView, plus a text label, a validate button, a spacer, a background logo and two layout
 * containers. ValidateBinding decides which inflated view fills each field.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseValidateBinding extends ViewDataBinding {

    public final ImageView backgroundLogo;

    public final TextView titleLabel;

    public final ConstraintLayout contentLayout;

    public final LinearLayout containerLayout;

    public final Space spaceView;

    public final TextView titleLabelView;

    public final TextView textLabel;

    public final Button validateButton;

    /**
     * Stores the views in parameter order; the 0 tells ViewDataBinding there are no observed local
     * fields.
     */
    public BaseValidateBinding(DataBindingComponent _bindingComponent, View _root,
                               ImageView backgroundLogo, TextView titleLabel,
                               ConstraintLayout contentLayout, LinearLayout containerLayout,
                               Space spaceView, TextView titleLabelView, TextView textLabel,
                               Button validateButton) {
        super(_bindingComponent, _root, 0);
        this.backgroundLogo = backgroundLogo;
        this.titleLabel = titleLabel;
        this.contentLayout = contentLayout;
        this.containerLayout = containerLayout;
        this.spaceView = spaceView;
        this.titleLabelView = titleLabelView;
        this.textLabel = textLabel;
        this.validateButton = validateButton;
    }
}
