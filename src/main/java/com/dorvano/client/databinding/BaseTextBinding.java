/*
 * Abstract binding holder with a background logo and one text view, stored as public final fields
 * for the subclass to fill.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseTextBinding extends ViewDataBinding {

    public final ImageView backgroundLogo;

    public final TextView textView;

    public BaseTextBinding(DataBindingComponent _bindingComponent, View _root,
                           ImageView backgroundLogo, TextView textView) {
        super(_bindingComponent, _root, 0);
        this.backgroundLogo = backgroundLogo;
        this.textView = textView;
    }
}
