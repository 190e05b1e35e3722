/*
 * Shows a text message row. Its layout must produce a TranslatedMessageBinding, because every
 * method casts binding to that type. update binds both headers and the quote through the base
 * class, then passes the item, this holder and the binding on to fill the message body. The flag
 * and group helpers show or hide views depending on whether there is content.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dispatch.CallbackRouter;
import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.databinding.TranslatedMessageBinding;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.ResourceUtils;
import rows.MessageRow;

import java.util.Locale;

public final class TextMessageViewHolder extends MessageContentViewHolder {

	// region Lifecycle

	public TextMessageViewHolder(@NonNull ViewGroup parent, @LayoutRes int layout) {
		// If the layout does not produce a TranslatedMessageBinding, the first update, run from
		// the base constructor, throws ClassCastException.
		super(parent, layout);
	}

	// endregion

	// region Update

	@Override
	public ConstraintLayout getSecondaryClickView() {
		final TranslatedMessageBinding asset = (TranslatedMessageBinding) binding;
		return asset.quoteBinding.container;
	}

	@Override
	public void update() {
		final TranslatedMessageBinding asset = (TranslatedMessageBinding) binding;

		bindHeader(asset.metadataSender);
		bindHeader(asset.metadataReceiver);
		bindQuote(asset.quoteBinding);

		final MessageRow item = getItem();

		// The item may be null here, in particular during the first update from the base
		// constructor.
		Utilities.ifLet(item,
				new CallbackRouter(this, 20, asset),
				new TaskBlock(this, 2, asset)
		);
	}

	// endregion

	// region ___________________________________________________________ BIND VIEW

	public final void bindFlag(@NonNull ImageView flag, String lang) {
		final Bitmap result;
		// An empty or null lang hides the flag without reading assets.
		if (TextUtils.isEmpty(lang)) {
			result = null;
		} else {
			final TranslatedMessageBinding asset = (TranslatedMessageBinding) binding;
			// Example: lang "DE" loads flags/de.png. Locale.US keeps the lowercasing independent
			// of the device language. A null result hides the flag below.
			result = ResourceUtils.loadAssetBitmap(asset.getRoot().getContext(), "flags/" + lang.toLowerCase(Locale.US) + ".png");
		}

		flag.setImageBitmap(result);
		flag.setVisibility(result == null ? View.GONE : View.VISIBLE);
	}

	public static void bindTextWithGroup(@NonNull ViewGroup group, @NonNull TextView view, @Nullable CharSequence text) {
		// The whole group is hidden for empty or null text, but the view's text is still replaced,
		// so a hidden view holds no stale text.
		if (TextUtils.isEmpty(text)) {
			group.setVisibility(View.GONE);
		} else {
			group.setVisibility(View.VISIBLE);
		}

		view.setText(text);
	}

	// endregion
}
