/*
 * Holds final references to a title label and a text label; the two share a type, so the
 * constructor must receive them in order.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TitleTextBinding extends ViewDataBinding {

    @NonNull
    public final TextView title;
    @NonNull
    public final TextView text;

    public TitleTextBinding(DataBindingComponent _bindingComponent, View _root, TextView title, TextView text) {
        super(_bindingComponent, _root, 0);
        this.title = title;
        this.text = text;
    }
}
