/*
 * Binds a numpad screen whose LinearLayout root holds a button and includes a header layout and a
 * numpad layout, and routes button clicks to the view model. Two dirty bits drive h(): 0x10, set
 * by m(), attaches the click callback, and 0x8, set by setViewModel, pushes the view model into
 * the numpad binding. Both included bindings are registered as contained, and m(), l() and h()
 * call on to them after acting on this binding.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvano.client.R;
import com.dorvano.client.layout.ExpertViewModel;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;

public final class ExpertNumpadHeaderBinding extends ExpertNumpadBinding implements com.dorvano.client.generated.callback.ClickCallback {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
	private static final SparseIntArray VIEWS = null;

	static {
		// Both includes sit in slot 0 and fill slots 2 and 3. The button in slot 1 is found by its
		// tag, since VIEWS is null.
		INCLUDES.setIncludes(0, new String[]{"expert_numpad_header", "expert_numpad"}, new int[]{2, 3}, new int[]{R.layout.expert_numpad_header, R.layout.expert_numpad});
	}
	private final LinearLayout rootLayout;
	private long mDirtyFlags = -1L;
	/**
	 * Built once in the constructor from this binding and id 1, and attached to the button only
	 * when bit 0x10 is dirty.
	 */
	private final View.OnClickListener callback;

	public ExpertNumpadHeaderBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 4, INCLUDES, VIEWS));
	}
	private ExpertNumpadHeaderBinding(View v, Object[] os) {
		super(null, v, (Button) os[1], (ExpertNumpadHeaderLayoutBinding) os[2], (ExpertNumpadLayoutBinding) os[3]);
		button.setTag(null);
		setContainedBinding(header);
		setContainedBinding(numpad);
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		setRootTag(v);
		callback = new com.dorvano.client.generated.callback.ViewClickListener(this, 1);
		m();
	}
	@Override
	public final void m() {
		synchronized (this) {
			mDirtyFlags = 0x10L;
		}
		header.m();
		numpad.m();
		requestRebind();
	}

	@Override
	public final boolean l() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (header.l()) {
			return true;
		}
		if (numpad.l()) {
			return true;
		}
		return false;
	}

	@Override
	public final void h() {
		long f;
		synchronized (this) {
			f = mDirtyFlags;
			mDirtyFlags = 0L;
		}
		// variables
		final ExpertViewModel currentViewModel = viewModel;
		// Either bit sends the view model on. After m(), f is 0x10, so the numpad gets the current
		// model even if it is null. After only setViewModel, f is 0x8, so the listener is not set
		// again.
		final long viewModelDirty = f & 0x18L;
		if ((f & 0x10L) != 0) {
			this.button.setOnClickListener(callback);
		}
		if (viewModelDirty != 0) {
			this.numpad.setViewModel(currentViewModel);
		}
		header.i();
		numpad.i();
	}

	@Override
	public final void onClick(View v, int i) {
		// Copied into a local before the null check. With no view model set, a click does nothing,
		// and onClick ignores both of its arguments.
		final ExpertViewModel vm = viewModel;
		if (vm != null) {
			((ExpertHomeFragment)vm).submitSessionCode();
		}
	}

	@Override
	public final void setViewModel(ExpertViewModel viewModel) {
		this.viewModel = viewModel;
		synchronized (this) {
			// Marks only the view-model bit, so the next bind updates the numpad without setting
			// the click listener again.
			mDirtyFlags |= 0x8L;
		}
		notifyChange();
		requestRebind();
	}

	@Override
	public final void setText(String text) {
		// Only stored: no dirty bit is set, no rebind is requested, and h() never reads it.
		this.text = text;
	}
}
