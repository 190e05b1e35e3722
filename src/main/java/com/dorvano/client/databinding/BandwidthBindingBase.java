/*
 * Holds the bandwidth bar's inner views as public final references, so callers can reach them
 * without looking them up.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Space;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BandwidthBindingBase extends ViewDataBinding {

    public final View rightDivider;
    public final View emptyArea;
    public final Space spacer;
    public final View leftDivider;
    public BandwidthBindingBase(DataBindingComponent bindingComponent, View root, View leftDivider
        , View rightDivider, View emptyArea, Space spacer) {
        // 0 observable fields, because nothing here is driven by data.
        super(bindingComponent, root, 0);
        this.leftDivider = leftDivider;
        this.rightDivider = rightDivider;
        this.emptyArea = emptyArea;
        this.spacer = spacer;
    }

	
}
