/*
 * Abstract binding base holding three TextViews and a LinearLayout as public final fields, set
 * once by the constructor. It declares no variables and passes 0 as the local field count to
 * ViewDataBinding.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class LabelsBinding extends androidx.databinding.ViewDataBinding {

	public final TextView firstText;
	public final TextView secondText;
	public final LinearLayout labelsContainer;
	public final TextView thirdText;

	public LabelsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, TextView firstText, TextView secondText, LinearLayout labelsContainer, TextView thirdText) {
		super(bindingComponent, root, 0);
		this.firstText = firstText;
		this.secondText = secondText;
		this.labelsContainer = labelsContainer;
		this.thirdText = thirdText;
	}

}
