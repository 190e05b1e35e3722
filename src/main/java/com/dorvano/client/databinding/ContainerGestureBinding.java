/*
 * Abstract holder for two views, a FrameLayout container and a plain View kept as gestureView.
 * Both are stored exactly as a subclass passes them, and the base class gets zero observable local
 * fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

public abstract class ContainerGestureBinding extends androidx.databinding.ViewDataBinding {

    public final FrameLayout containerView;

    public final View gestureView;

    public ContainerGestureBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
            FrameLayout containerView, View gestureView) {
        super(_bindingComponent, _root, 0);
        this.containerView = containerView;
        this.gestureView = gestureView;
    }
}
