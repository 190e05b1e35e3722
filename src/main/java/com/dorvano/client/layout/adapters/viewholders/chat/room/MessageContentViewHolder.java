/*
 * Holds the content part of a chat row. It inflates a layout straight into the given parent, sets
 * up click handlers, and keeps the current MessageRow and a weakly held ChatRoomCallbacks.
 * Subclasses supply the secondary click view and an update that redraws from getItem, usually
 * through bindHeader and bindQuote. setItem calls update only when the item changes.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ComposerQuoteBinding;
import com.dorvano.client.databinding.MessageMetadataBinding;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Objects;

import rows.MessageRow;
import app.text.QuoteViewBinder;
import app.dispatch.ViewActionRouter;

public abstract class MessageContentViewHolder {

	/**
	 * This is assigned before any template method runs, so subclasses can cast it inside
	 * getSecondaryClickView and update.
	 */
	protected final ViewDataBinding binding;
	private MessageRow item;
	/**
	 * The reference is weak, so this holder doesn't keep the callbacks alive. getListener returns
	 * whatever the reference still holds.
	 */
	private WeakReference<ChatRoomCallbacks> listenerRef;

	// region Template Methods

	public abstract ConstraintLayout getSecondaryClickView();

	public abstract void update();

	// endregion

	// region Lifecycle

	public MessageContentViewHolder(@NonNull ViewGroup parent, @LayoutRes int layout) {
		// attachToRoot is true, so the layout is added to parent immediately. This class is not
		// itself a RecyclerView.ViewHolder.
		binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layout, parent, true);

		// The click listeners reach this holder only through this weak reference.
		final WeakReference<MessageContentViewHolder> holderRef = new WeakReference<>(this);

		final View primaryClickView = binding.getRoot();
		primaryClickView.setOnClickListener(new ChatRoomClickListener(holderRef, 0));
		primaryClickView.setOnLongClickListener(new ChatRoomLongClickListener(holderRef, 0));

		// This runs inside the constructor, so subclass fields are still unset and implementations
		// may rely on binding alone. A null result leaves only the root clickable.
		final View secondaryClickView = getSecondaryClickView();
		if (secondaryClickView != null) {
			secondaryClickView.setOnClickListener(new ChatRoomClickListener(holderRef, 1));
		}

		// item is still null here, so the first update draws the empty state.
		update();
	}

	// endregion

	// region Getters / Setters

	public final ChatRoomCallbacks getListener() {
		return Utilities.unwrapObject(listenerRef);
	}

	public final void setListener(@Nullable ChatRoomCallbacks listener) {
		listenerRef = Utilities.weakWrapObject(listener);
	}

	public final void setItem(MessageRow item) {
		// Objects.equals handles null on either side. Setting an equal item, or setting null
		// twice, skips the redraw.
		if (!Objects.equals(this.item, item)) {
			this.item = item;
			update();
		}
	}

	public final MessageRow getItem() {
		return item;
	}

	// endregion

	// region Update

	public final void bindHeader(@NonNull MessageMetadataBinding header) {
		final MessageRow item = this.item;

		if (item != null) {
			final ChatDirection direction = item.message.getDirection();
			// Example: for a highlighted row, the sender is hidden when the message is
			// INCOMING_FROM_CUSTOMER. For an unhighlighted row, it is hidden when the message is
			// OUTGOING. Time and status icon are bound in both cases.
			final boolean isCommand = (item.highlighted ? direction == ChatDirection.INCOMING_FROM_CUSTOMER : direction == ChatDirection.OUTGOING);
			if (isCommand) {
				bindText(header.sender, null);
			} else {
				bindText(header.sender, item.sender);
			}
			bindText(header.time, item.time);
			bindStatusIcon(header.avatar, item.message);
		} else {
			// With no item, every header part is hidden through the same helpers, so a reused
			// header shows nothing from an earlier row.
			bindText(header.sender, null);
			bindText(header.time, null);
			bindStatusIcon(header.avatar, null);
		}
	}

	/**
	 * The quote is hidden and cleared when there is no item or no quoted message. Otherwise its
	 * background follows the quoted message's direction. Only for directions other than OUTGOING and
	 * INCOMING_FROM_CUSTOMER does this row's highlight decide the color.
	 */
	public final void bindQuote(@NonNull ComposerQuoteBinding quote) {
		final MessageRow item = this.item;
		if (item != null && item.quoteMessage != null) {
			quote.container.setVisibility(View.VISIBLE);

			QuoteViewBinder.bind(quote,
					item.quoteSender,
					item.quoteImage,
					item.quoteText
			);

			final ChatDirection direction = item.quoteMessage.getDirection();

			final boolean highlighted = item.highlighted;
			if (direction == ChatDirection.OUTGOING) {
				quote.container.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_yellow);
			} else if (direction == ChatDirection.INCOMING_FROM_CUSTOMER) {
				quote.container.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_white);
			} else if (highlighted) {
				quote.container.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_yellow);
			} else {
				quote.container.setBackgroundResource(R.drawable.row_chat_room_message_content_quote_background_white);
			}
		} else {
			quote.container.setVisibility(View.GONE);

			// Clearing the bound values, not just hiding the container, stops a reused quote view
			// from keeping the previous sender, image or text.
			QuoteViewBinder.bind(quote,
					null, null, null
			);
		}
	}

	// endregion

	// region ___________________________________________________________________________ STATIC

	public static void bindStatusIcon(@NonNull ImageView statusIcon, ChatRoomMessage message) {
		// Only outgoing messages show a status icon, taken from their status. Any other message,
		// including null, clears and hides the icon.
		if (message != null && message.getDirection() == ChatDirection.OUTGOING) {
			statusIcon.setImageResource(message.getStatus().iconResource);
			statusIcon.setVisibility(View.VISIBLE);
		} else {
			statusIcon.setImageBitmap(null);
			statusIcon.setVisibility(View.GONE);
		}
	}

	public static void bindText(@NonNull TextView label, String text) {
		label.setText(text);
		// Empty and null text both hide the label, but the text is still set.
		label.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Nullable
	public static Boolean selectItem(@NonNull MessageContentViewHolder holder, @NonNull ChatRoomCallbacks listener) {
		final MessageRow item = holder.getItem();

		// Returns null when the holder has no item. Otherwise it returns what setItemSelected
		// gives for selecting that message.
		return (item != null ? listener.setItemSelected(item.message, true) : null);
	}

	public static void deselectItem(@NonNull MessageContentViewHolder holder, @NonNull ChatRoomCallbacks listener) {
		final MessageRow item = holder.getItem();
		// With no item there is nothing to deselect, so the listener is not called.
		if (item != null) {
			listener.setItemSelected(item.message, false);
		}
	}

	public static void observeItem(@NonNull MessageContentViewHolder holder, @NonNull ChatRoomCallbacks dataSource) {
		Utilities.ifLet(holder.item, new ViewActionRouter(21, dataSource), null);
	}

	// endregion
}
