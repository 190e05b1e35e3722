package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * A quoted message: its container, with the quote's title, picture and text.
 */
public abstract class ComposerQuoteBinding extends ViewDataBinding {

    public final ConstraintLayout container;
    public final ImageView image;
    public final TextView textLabel;
    public final TextView titleLabel;

    public ComposerQuoteBinding(Object bindingComponent, View root, ConstraintLayout container,
            ImageView image, TextView textLabel, TextView titleLabel) {
        super(bindingComponent, root, 0);
        this.container = container;
        this.image = image;
        this.textLabel = textLabel;
        this.titleLabel = titleLabel;
    }
}
