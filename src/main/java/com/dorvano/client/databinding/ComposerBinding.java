/*
 * Abstract binding base holding an image view, a plain button, send and attach buttons, a
 * ConstraintLayout and two labels as public final fields. It declares no variables and passes 0 as
 * the local field count, so its only state is the views that the constructor fixes once.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ComposerBinding extends androidx.databinding.ViewDataBinding {

	public final ImageView imageView;
	public final ImageButton button;
	public final ConstraintLayout layout;
	public final ImageButton sendButton;
	public final ImageButton attachButton;
	public final TextView firstLabel;
	public final TextView secondLabel;

	public ComposerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, ImageView imageView, ImageButton button, ConstraintLayout layout, ImageButton sendButton, ImageButton attachButton, TextView firstLabel, TextView secondLabel) {
		super(bindingComponent, root, 0);
		this.imageView = imageView;
		this.button = button;
		this.layout = layout;
		this.sendButton = sendButton;
		this.attachButton = attachButton;
		this.firstLabel = firstLabel;
		this.secondLabel = secondLabel;
	}

}
