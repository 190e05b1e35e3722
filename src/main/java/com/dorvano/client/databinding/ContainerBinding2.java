/*
 * Binds a layout whose RelativeLayout root holds one id-listed FrameLayout, which becomes
 * FrameBinding's frameLayout. mapBindings fills a two-slot array: slot 0 for the root and slot 1
 * for the container. With no includes and no variables, m() only sets bit 0x1 and requests a
 * rebind, l() reports whether that bit is set, and h() clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorvano.client.R;

public final class ContainerBinding2 extends FrameBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	private static final SparseIntArray VIEWS = new SparseIntArray();
	static {
		VIEWS.put(R.id.container, 1);
	}
	private final RelativeLayout rootLayout;
	private long mDirtyFlags = -1L;

	public ContainerBinding2(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 2, INCLUDES, VIEWS));
	}
	private ContainerBinding2(View v, Object[] os) {
		super(null, v, (FrameLayout) os[1]);
		rootLayout = (RelativeLayout) os[0];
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
