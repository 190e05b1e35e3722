/*
 * Abstract binding base for a numpad screen with a button and two included layouts. It passes 2 as
 * its local field count and leaves setting the view model and text to subclasses.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;

import com.dorvano.client.layout.ExpertViewModel;

public abstract class ExpertNumpadBinding extends androidx.databinding.ViewDataBinding {

	public final Button button;
	public final ExpertNumpadHeaderLayoutBinding header;
	public final ExpertNumpadLayoutBinding numpad;
	// variables
	protected ExpertViewModel viewModel;
	/**
	 * Read back by getText. Subclasses set it through setText.
	 */
	protected String text;

	public ExpertNumpadBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Button button, ExpertNumpadHeaderLayoutBinding header, ExpertNumpadLayoutBinding numpad) {
		super(bindingComponent, root, 2);
		this.button = button;
		this.header = header;
		this.numpad = numpad;
	}

	public abstract void setViewModel(ExpertViewModel viewModel);

	public abstract void setText(String text);

	public final String getText() {
		return this.text;
	}
}
