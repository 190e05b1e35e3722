package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class LabelBindingBase extends ViewDataBinding {

    public final TextView label;
    /**
     * Holds the single label. The 0 tells ViewDataBinding that no observable fields are tracked.
     */
    public LabelBindingBase(DataBindingComponent bindingComponent, View root, TextView label
        ) {
        super(bindingComponent, root, 0);
        this.label = label;
    }

	
}
