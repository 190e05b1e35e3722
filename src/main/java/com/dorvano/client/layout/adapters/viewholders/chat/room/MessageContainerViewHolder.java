/*
 * Wraps a message's content in an incoming or outgoing container row and manages its horizontal
 * padding. The factory methods read two padding dimensions and wrap the given filter. The
 * constructor then applies that filter to the container's binding to obtain the content holder.
 * Later item and listener calls pass straight through to that content holder.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.dorvano.client.R;
import androidx.core.graphics.Insets;
import utils.ResourceUtils;
import rows.MessageRow;
import functions.MessageFilter;

public final class MessageContainerViewHolder extends BaseContainerViewHolder {

	/**
	 * These are the base paddings in pixels. applySpacing adds the insets to these values rather
	 * than to the view's current padding, so repeated spacing changes don't pile up.
	 */
	private final int paddingStart;
	private final int paddingEnd;
	private final MessageContentViewHolder contentHolder;

	// region Lifecycle

	public MessageContainerViewHolder(
			@NonNull ViewGroup parent,
			@LayoutRes int layout,
			int paddingStart, int paddingEnd,
			@NonNull MessageFilter transformer
	) {
		super(parent, layout);

		// The filter must return a MessageContentViewHolder, or the cast throws
		// ClassCastException.
		contentHolder = (MessageContentViewHolder) transformer.apply(binding);
		this.paddingStart = paddingStart;
		this.paddingEnd = paddingEnd;
	}

	@NonNull
	public static MessageContainerViewHolder createIncoming(
			@NonNull ViewGroup parent,
			@SuppressWarnings("SameParameterValue") int color,
			@NonNull MessageFilter transformer
	) {
		final Context context = parent.getContext();

		final Float nearPx = ResourceUtils.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_near);
		// If the dimension can't be read, the padding is 0. Math.round turns a value like 12.6
		// into 13 pixels.
		final int startPx = (nearPx == null ? 0 : Math.round(nearPx));

		final Float farPx = ResourceUtils.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_far);
		final int endPx = (farPx == null ? 0 : Math.round(farPx));

		transformer = new BackgroundResourceFunction(color, transformer);
		return new MessageContainerViewHolder(parent, R.layout.row_chat_room_message_container_incoming, startPx, endPx, transformer);
	}

	@NonNull
	public static MessageContainerViewHolder createOutgoing(
			@NonNull ViewGroup parent,
			@NonNull MessageFilter transformer
	) {
		final Context context = parent.getContext();

		final Float farPx = ResourceUtils.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_far);
		// Outgoing rows mirror incoming ones: the far padding goes at the start and the near
		// padding at the end.
		final int startPx = (farPx == null ? 0 : Math.round(farPx));

		final Float nearPx = ResourceUtils.getDimension(context, R.dimen.chat_room_message_container_horizontal_padding_near);
		final int endPx = (nearPx == null ? 0 : Math.round(nearPx));

		transformer = new SessionCallbackFunction(0, transformer);
		return new MessageContainerViewHolder(parent, R.layout.row_chat_room_message_container_outgoing, startPx, endPx, transformer);
	}

	// endregion

	// region Update

	@Override
	public final void applySpacing(@NonNull Insets spacing) {
		// Example: a base start of 16 plus a spacing.left of 8 gives 24. Top and bottom are read
		// back from the view, so they stay unchanged.
		final int paddingStart = this.paddingStart + spacing.left;
		final int paddingEnd = this.paddingEnd + spacing.right;

		final View v = binding.getRoot();
		final int paddingTop = v.getPaddingTop();
		final int paddingBottom = v.getPaddingBottom();

		v.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
	}

	// endregion

	// region Delegation

	public final void setListener(ChatRoomCallbacks listener) {
		contentHolder.setListener(listener);
	}

	public final void setItem(MessageRow item) {
		// The content holder redraws only when the new item is not equal to its current one.
		contentHolder.setItem(item);
	}

	// endregion
}
