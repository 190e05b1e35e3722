/*
 * Concrete chat room binding. mapBindings fills a 16-slot array from the layout's tagged and
 * id-listed views, and the private constructor passes them to ChatComposerBinding in its own
 * parameter order. The included quote layout is registered as a contained binding. m(), l() and
 * h() act first on mDirtyFlags and then on quoteBinding. Construction ends with m(), so a rebind
 * is already requested when the binding is returned.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

public final class ChatRoomBinding extends ChatComposerBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = new androidx.databinding.ViewDataBinding.IncludedLayouts(16);
	private static final SparseIntArray VIEWS;
	static {
		// The include sits inside slot 1 (contentContainer) and its binding fills slot 2, so slot
		// 1 is found by its tag rather than through VIEWS.
		INCLUDES.setIncludes(1, new String[]{"row_chat_room_message_content_quote"}, new int[]{2}, new int[]{R.layout.row_chat_room_message_content_quote});
		VIEWS = new SparseIntArray();
		VIEWS.put(R.id.recycler_view, 3);
		VIEWS.put(R.id.customer_status_container, 4);
		VIEWS.put(R.id.customer_status_icon, 5);
		VIEWS.put(R.id.customer_status_label, 6);
		VIEWS.put(R.id.writing_label, 7);
		VIEWS.put(R.id.composer_view, 8);
		VIEWS.put(R.id.cancel_quote_button, 9);
		VIEWS.put(R.id.text_field, 10);
		VIEWS.put(R.id.send_file_button, 11);
		VIEWS.put(R.id.send_image_button, 12);
		VIEWS.put(R.id.send_text_button, 13);
		VIEWS.put(R.id.start_assistance_button, 14);
		VIEWS.put(R.id.translation_settings_button, 15);
	}
	private final ConstraintLayout rootLayout;
	private long mDirtyFlags = -1L;

	public ChatRoomBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 16, INCLUDES, VIEWS));
	}
	private ChatRoomBinding(View v, Object[] os) {
		// Slot order differs from parameter order: for example, os[9] is the cancel button and
		// os[15] is the translation button. A new view needs both a VIEWS entry and a matching
		// cast here.
		super(null, v, (ImageButton) os[9], (ConstraintLayout) os[8], (LinearLayout) os[4], (ImageView) os[5], (TextView) os[6], (ComposerQuoteBinding) os[2], (ConstraintLayout) os[1], (RecyclerView) os[3], (ImageButton) os[11], (ImageButton) os[12], (ImageButton) os[13], (ImageButton) os[14], (EditText) os[10], (ImageButton) os[15], (TextView) os[7]);
		rootLayout = (ConstraintLayout) os[0];
		rootLayout.setTag(null);
		setContainedBinding(quoteBinding);
		// Slot 1 was found by its tag, so that tag is cleared just like the root's.
		contentContainer.setTag(null);
		setRootTag(v);
		m();
	}
	@Override
	public final void m() {
		synchronized (this) {
			// 0x2 is the only bit set. l() stays true until h() resets the flags to zero.
			mDirtyFlags = 0x2L;
		}
		quoteBinding.m();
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
		return false;
	}

	@Override
	public final void h() {
		synchronized (this) {
			mDirtyFlags = 0L;
		}
		quoteBinding.i();
	}

}
