/*
 * Exposes the frame container of the container layout as a public final field, so callers can
 * reach it directly.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ContainerBindingBase extends ViewDataBinding {

    public final FrameLayout container;
    public ContainerBindingBase(DataBindingComponent bindingComponent, View root, FrameLayout container
        ) {
        // 0: no observable fields are tracked.
        super(bindingComponent, root, 0);
        this.container = container;
    }

	
}
