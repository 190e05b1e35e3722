/*
 * Abstract binding base for message metadata that keeps a sender label, a time label and an avatar
 * image as public final fields set by the constructor, with no variables.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class MessageMetadataBinding extends androidx.databinding.ViewDataBinding {

	public final TextView sender;
	public final TextView time;
	public final ImageView avatar;

	public MessageMetadataBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, TextView sender, TextView time, ImageView avatar) {
		super(bindingComponent, root, 0);
		this.sender = sender;
		this.time = time;
		this.avatar = avatar;
	}

}
