/*
 * Binds an image message row whose root includes a quote layout and whose inner ConstraintLayout
 * includes the same metadata layout twice. mapBindings fills six slots, the private constructor
 * hands them to ImageMessageBinding, and the three included bindings are registered as contained.
 * m(), l() and h() act on this binding and then on the quote, receiver and sender bindings in that
 * order, and l() stops at the first one that reports true.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class ImageMessageContentBinding extends ImageMessageBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
	private static final SparseIntArray VIEWS;
	static {
		INCLUDES.setIncludes(0, new String[]{"row_chat_room_message_content_quote"}, new int[]{2}, new int[]{R.layout.row_chat_room_message_content_quote});
		// Both metadata includes use the same layout. The constructor makes slot 3
		// metadataReceiver and slot 4 metadataSender, so swapping the slots swaps their roles.
		INCLUDES.setIncludes(1, new String[]{"row_chat_room_message_content_metadata", "row_chat_room_message_content_metadata"}, new int[]{3, 4}, new int[]{R.layout.row_chat_room_message_content_metadata, R.layout.row_chat_room_message_content_metadata});
		VIEWS = new SparseIntArray();
		VIEWS.put(R.id.image, 5);
	}
	/**
	 * Holds the real root in slot 0. The inherited rootLayout is the inner layout in slot 1, and
	 * both have their tags cleared.
	 */
	private final ConstraintLayout rootLayout3;
	private long mDirtyFlags = -1L;

	public ImageMessageContentBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 6, INCLUDES, VIEWS));
	}
	private ImageMessageContentBinding(View v, Object[] os) {
		super(null, v, (ImageView) os[5], (MessageMetadataBinding) os[4], (ConstraintLayout) os[1], (MessageMetadataBinding) os[3], (ComposerQuoteBinding) os[2]);
		rootLayout3 = (ConstraintLayout) os[0];
		rootLayout3.setTag(null);
		setContainedBinding(metadataSender);
		rootLayout.setTag(null);
		setContainedBinding(metadataReceiver);
		setContainedBinding(quoteBinding);
		setRootTag(v);
		m();
	}
	@Override
	public final void m() {
		synchronized (this) {
			mDirtyFlags = 0x8L;
		}
		quoteBinding.m();
		metadataReceiver.m();
		metadataSender.m();
		requestRebind();
	}

	@Override
	public final boolean l() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (quoteBinding.l()) {
			return true;
		}
		if (metadataReceiver.l()) {
			return true;
		}
		if (metadataSender.l()) {
			return true;
		}
		return false;
	}

	@Override
	public final void h() {
		synchronized (this) {
			mDirtyFlags = 0L;
		}
		quoteBinding.i();
		metadataReceiver.i();
		metadataSender.i();
	}

}
