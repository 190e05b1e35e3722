/*
 * Abstract binding base for an image message row. It holds an image, sender and receiver metadata
 * bindings, a quote binding and a ConstraintLayout, and passes 3 as the local field count.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ImageMessageBinding extends androidx.databinding.ViewDataBinding {

	public final ImageView image;
	public final MessageMetadataBinding metadataSender;
	/**
	 * Not the root view: ImageMessageContentBinding fills it from slot 1, the inner layout that
	 * holds the metadata includes.
	 */
	public final ConstraintLayout rootLayout;
	public final MessageMetadataBinding metadataReceiver;
	public final ComposerQuoteBinding quoteBinding;

	public ImageMessageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, ImageView image, MessageMetadataBinding metadataSender, ConstraintLayout rootLayout, MessageMetadataBinding metadataReceiver, ComposerQuoteBinding quoteBinding) {
		super(bindingComponent, root, 3);
		this.image = image;
		this.metadataSender = metadataSender;
		this.rootLayout = rootLayout;
		this.metadataReceiver = metadataReceiver;
		this.quoteBinding = quoteBinding;
	}

}
