/*
 * Abstract base for a row with an image button, an icon, a separator view and a label. It keeps
 * the four views handed in by a subclass and passes 0 to ViewDataBinding as its count of observed
 * fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ImageRowBinding
extends ViewDataBinding {
    public final ImageButton button;
    public final ImageView icon;
    public final View separator;
    public final TextView label;

    public ImageRowBinding(DataBindingComponent bindingComponent, View root, ImageButton button, ImageView icon, View separator, TextView label) {
        super(bindingComponent, root, 0);
        this.button = button;
        this.icon = icon;
        this.separator = separator;
        this.label = label;
    }
}
