/*
 * Abstract binding base for a chat screen with a message list, a customer status row, a writing
 * label, and a composer with a text field, a quote preview and action buttons. The constructor
 * stores every view that a subclass has located in public final fields and passes 1 to
 * ViewDataBinding as its local field count. setInsets widens the composer's padding on the left,
 * right and bottom so that the given insets fit.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ChatComposerBinding extends androidx.databinding.ViewDataBinding {

	public final ImageButton cancelQuoteButton;
	public final ConstraintLayout composerView;
	public final LinearLayout customerStatusContainer;
	public final ImageView customerStatusIcon;
	public final TextView customerStatusLabel;
	public final ComposerQuoteBinding quoteBinding;
	/**
	 * Receives the constructor's rootLayout argument. In ChatRoomBinding this is the view that
	 * hosts the quote include, not the layout root.
	 */
	public final ConstraintLayout contentContainer;
	public final RecyclerView recyclerView;
	public final ImageButton sendFileButton;
	public final ImageButton sendImageButton;
	public final ImageButton sendTextButton;
	public final ImageButton startAssistanceButton;
	public final EditText textField;
	public final ImageButton translationSettingsButton;
	public final TextView writingLabel;

	public ChatComposerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, ImageButton cancelQuoteButton, ConstraintLayout composerView, LinearLayout customerStatusContainer, ImageView customerStatusIcon, TextView customerStatusLabel, ComposerQuoteBinding quoteBinding, ConstraintLayout rootLayout, RecyclerView recyclerView, ImageButton sendFileButton, ImageButton sendImageButton, ImageButton sendTextButton, ImageButton startAssistanceButton, EditText textField, ImageButton translationSettingsButton, TextView writingLabel) {
		super(bindingComponent, root, 1);
		this.cancelQuoteButton = cancelQuoteButton;
		this.composerView = composerView;
		this.customerStatusContainer = customerStatusContainer;
		this.customerStatusIcon = customerStatusIcon;
		this.customerStatusLabel = customerStatusLabel;
		this.quoteBinding = quoteBinding;
		this.contentContainer = rootLayout;
		this.recyclerView = recyclerView;
		this.sendFileButton = sendFileButton;
		this.sendImageButton = sendImageButton;
		this.sendTextButton = sendTextButton;
		this.startAssistanceButton = startAssistanceButton;
		this.textField = textField;
		this.translationSettingsButton = translationSettingsButton;
		this.writingLabel = writingLabel;
	}

	/**
	 * Makes room for the insets around the composer; its padding only grows.
	 */
	public void setInsets(androidx.core.graphics.Insets insets) {
		// A null argument leaves the padding untouched.
		if (insets == null) {
			return;
		}
		final View container = this.composerView;
		// Each side takes the larger of its current padding and the inset. For example, left
		// padding 16 with inset 24 becomes 24, while inset 8 keeps 16. Top padding stays as it is
		// because insets.top is never read.
		container.setPadding(Math.max(container.getPaddingLeft(), insets.left), container.getPaddingTop(),
				Math.max(container.getPaddingRight(), insets.right), Math.max(container.getPaddingBottom(), insets.bottom));
	}
}
