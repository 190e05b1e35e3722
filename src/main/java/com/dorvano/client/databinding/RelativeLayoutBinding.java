/*
 * Abstract binding base that holds a single RelativeLayout handed in by a subclass and tells
 * ViewDataBinding it observes no fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RelativeLayoutBinding
extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    public RelativeLayoutBinding(DataBindingComponent bindingComponent, View root, RelativeLayout rootLayout) {
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
    }
}
