/*
 * Abstract binding base holding two TextViews as public final fields, set once by the constructor
 * with a local field count of 0.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

public abstract class TwoTextBinding extends androidx.databinding.ViewDataBinding {

	public final TextView firstText;
	public final TextView secondText;

	public TwoTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, TextView firstText, TextView secondText) {
		super(bindingComponent, root, 0);
		this.firstText = firstText;
		this.secondText = secondText;
	}

}
