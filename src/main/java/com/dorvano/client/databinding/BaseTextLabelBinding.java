/*
 * Abstract holder for one TextView label, stored as a subclass passes it, with 0 observable local
 * fields given to the base class.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

public abstract class BaseTextLabelBinding extends androidx.databinding.ViewDataBinding {

    public final TextView textLabel;

    public BaseTextLabelBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            TextView textLabel) {
        super(_bindingComponent, _root, 0);
        this.textLabel = textLabel;
    }
}
