/*
 * Binds a list screen whose FrameLayout root holds a RecyclerView and an ActivityIndicatorView,
 * both found by id in a three-slot array. The private constructor passes slot 2 as the indicator
 * and slot 1 as the list, the reverse of the parameter order in ActivityIndicatorListBinding. With
 * no variables or includes, m() only sets bit 0x1 and requests a rebind, and h() clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;

public final class ListBinding extends ActivityIndicatorListBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	private static final SparseIntArray VIEWS = new SparseIntArray();
	static {
		VIEWS.put(R.id.list_view, 1);
		VIEWS.put(R.id.activity_indicator_view, 2);
	}
	private final FrameLayout rootLayout;
	private long mDirtyFlags = -1L;

	public ListBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 3, INCLUDES, VIEWS));
	}
	private ListBinding(View v, Object[] os) {
		super(null, v, (ActivityIndicatorView) os[2], (RecyclerView) os[1]);
		rootLayout = (FrameLayout) os[0];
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
