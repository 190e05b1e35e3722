/*
 * Abstract holder for a checkbox row: the CheckBox and its TextView label, stored as a subclass
 * gives them, with zero observable local fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public abstract class CheckboxBaseBinding extends androidx.databinding.ViewDataBinding {

    public final CheckBox checkbox;

    public final TextView textLabel;

    public CheckboxBaseBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            CheckBox checkbox, TextView textLabel) {
        super(_bindingComponent, _root, 0);
        this.checkbox = checkbox;
        this.textLabel = textLabel;
    }
}
