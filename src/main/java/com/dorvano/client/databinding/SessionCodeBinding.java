/*
 * Binds a session code row whose ConstraintLayout root holds two id-listed TextViews: the code
 * becomes firstText and the display name becomes secondText. mapBindings fills three slots, with
 * the root first, and there are no includes.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class SessionCodeBinding extends TwoTextBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	private static final SparseIntArray VIEWS = new SparseIntArray();
	static {
		VIEWS.put(R.id.session_code, 1);
		VIEWS.put(R.id.session_display_name, 2);
	}
	private final ConstraintLayout rootLayout;
	/**
	 * Starts with every bit set, and the constructor's m() narrows it to 0x1. l() reports true
	 * until h() sets it to zero, and h() has no views to update.
	 */
	private long mDirtyFlags = -1L;

	public SessionCodeBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 3, INCLUDES, VIEWS));
	}
	private SessionCodeBinding(View v, Object[] os) {
		super(null, v, (TextView) os[1], (TextView) os[2]);
		rootLayout = (ConstraintLayout) os[0];
		rootLayout.setTag(null);
		setRootTag(v);
		m();
	}
	@Override
	public final void m() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public final boolean l() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void h() {
		synchronized (this) {
			mDirtyFlags = 0L;
		}
	}

}
