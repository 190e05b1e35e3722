/*
 * Shows a chat message whose content is either an image or a workflow card. viewType 1 inflates
 * the workflow layout and any other value inflates the image layout. The base constructor calls
 * getSecondaryClickView and update, so both decide which variant they have from the binding's
 * class. Each update first rebinds the headers and the quote, then the variant's own content.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ChatMessageBinding;
import com.dorvano.client.databinding.ImageMessageBinding;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import rows.MessageRow;

public final class ImageOrWorkflowViewHolder extends MessageContentViewHolder {

	/**
	 * None of this class's methods read this field, because it is still unset while the base
	 * constructor runs.
	 */
	public final int viewType;

	// region Lifecycle

	public ImageOrWorkflowViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Only viewType 1 gives the workflow layout, with ChatMessageBinding. Every other value
		// gives the image layout, with ImageMessageBinding.
		super(parent, (viewType == 1 ? R.layout.row_chat_room_message_content_workflow : R.layout.row_chat_room_message_content_image));
		this.viewType = viewType;

		// The cast holds because any value other than 1 inflated the image layout. Only the image
		// variant clips its picture to the outline.
		if (viewType != 1) {
			((ImageMessageBinding) binding).image.setClipToOutline(true);
		}
	}

	// endregion

	// region Update

	// The base constructor calls the methods below before viewType is assigned, so the binding type tells the variants apart.

	@Override
	public ConstraintLayout getSecondaryClickView() {
		// Each layout's quote container is the secondary click target. In the workflow layout that
		// container is contentQuote.
		if (binding instanceof ImageMessageBinding) {
			final ImageMessageBinding asset = (ImageMessageBinding) binding;
			return asset.quoteBinding.container;
		} else {
			final ChatMessageBinding asset = (ChatMessageBinding) binding;
			return asset.contentQuote.container;
		}
	}

	@Override
	public void update() {
		// The base constructor calls this before any item is set, so every branch must handle a
		// null item.
		if (binding instanceof ImageMessageBinding) {
			final ImageMessageBinding asset = (ImageMessageBinding) binding;

			bindHeader(asset.metadataSender);
			bindHeader(asset.metadataReceiver);
			bindQuote(asset.quoteBinding);

			final MessageRow item = getItem();
			// A null item clears the bitmap, so a reused row doesn't keep the previous picture.
			asset.image.setImageBitmap(item == null ? null : item.image);
		} else {
			final ChatMessageBinding asset = (ChatMessageBinding) binding;

			bindHeader(asset.contentOriginal);
			bindHeader(asset.contentTranslated);
			bindQuote(asset.contentQuote);

			final MessageRow item = getItem();
			// If both are set, the new-workflow branch wins because it is tested first.
			final Workflow newWorkflow = (item != null ? item.workflow : null);
			final WorkflowExecution workflowExecution = (item != null ? item.workflowExecution : null);

			// Example: a non-null workflow shows the new image and title with that workflow's
			// name. An execution shows done when isSubmitted is true and started otherwise, and
			// takes the name from the execution's workflow.
			if (newWorkflow != null) {
				((ChatMessageBinding) binding).image.setImageResource(R.drawable.row_chat_content_workflow_image_new);
				((ChatMessageBinding) binding).titleLabel.setText(R.string.chat_message_row_workflow_new);
				((ChatMessageBinding) binding).textLabel.setText(newWorkflow.workflowName);
			} else if (workflowExecution != null) {
				((ChatMessageBinding) binding).textLabel.setText(workflowExecution.workflow.workflowName);
				if (workflowExecution.isSubmitted) {
					((ChatMessageBinding) binding).image.setImageResource(R.drawable.row_chat_content_workflow_image_done);
					((ChatMessageBinding) binding).titleLabel.setText(R.string.chat_message_row_workflow_done);
				} else {
					((ChatMessageBinding) binding).image.setImageResource(R.drawable.row_chat_content_workflow_image_started);
					((ChatMessageBinding) binding).titleLabel.setText(R.string.chat_message_row_workflow_started);
				}
			} else {
				// If there is neither a workflow nor an execution, or no item, all three views are
				// cleared so nothing from an earlier item remains.
				asset.image.setImageBitmap(null);
				asset.titleLabel.setText(null);
				asset.textLabel.setText(null);
			}
		}
	}

	// endregion
}
