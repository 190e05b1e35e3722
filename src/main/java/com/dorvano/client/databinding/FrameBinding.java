/*
 * Abstract binding base whose only state is one FrameLayout stored by the constructor. It passes 0
 * as the local field count.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

public abstract class FrameBinding extends androidx.databinding.ViewDataBinding {

	public final FrameLayout frameLayout;

	public FrameBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, FrameLayout frameLayout) {
		super(bindingComponent, root, 0);
		this.frameLayout = frameLayout;
	}

}
