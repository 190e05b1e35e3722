/*
 * Abstract holder for a list row's views: two ImageViews (avatar and disclosure), two TextViews
 * (title and text), and the ConstraintLayout row. A subclass supplies them, they are stored
 * unchanged, and there are no observable local fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ListItemBaseBinding extends androidx.databinding.ViewDataBinding {

    public final ImageView avatarView;

    /**
     * This root is public, unlike the bindings that keep their root private; ListItemBinding
     * passes its root view into this field.
     */
    public final ConstraintLayout rootLayout;

    public final ImageView disclosureView;

    public final TextView textView;

    public final TextView titleView;

    public ListItemBaseBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            ImageView avatarView, ConstraintLayout rootLayout,
            ImageView disclosureView, TextView textView,
            TextView titleView) {
        super(_bindingComponent, _root, 0);
        this.avatarView = avatarView;
        this.rootLayout = rootLayout;
        this.disclosureView = disclosureView;
        this.textView = textView;
        this.titleView = titleView;
    }
}
