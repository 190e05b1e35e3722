/*
 * Binds a session code list whose LinearLayout root includes the numpad header layout and holds a
 * RecyclerView, passing both to ListBindingBase. mapBindings fills three slots: the root, the
 * included header in slot 1 and the list in slot 2. The header binding is registered as contained.
 * m(), l() and h() act on this binding's flags first and then on listHeader.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

public final class ExpertSessionCodesBinding extends ListBindingBase {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
	private static final SparseIntArray VIEWS;
	static {
		INCLUDES.setIncludes(0, new String[]{"expert_numpad_header"}, new int[]{1}, new int[]{R.layout.expert_numpad_header});
		VIEWS = new SparseIntArray();
		VIEWS.put(R.id.list_recent_session_codes, 2);
	}
	private final LinearLayout rootLayout;
	private long mDirtyFlags = -1L;

	public ExpertSessionCodesBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 3, INCLUDES, VIEWS));
	}
	private ExpertSessionCodesBinding(View v, Object[] os) {
		super(null, v, (ExpertNumpadHeaderLayoutBinding) os[1], (RecyclerView) os[2]);
		setContainedBinding(listHeader);
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		setRootTag(v);
		m();
	}
	@Override
	public final void m() {
		synchronized (this) {
			// 32 is the single bit this binding uses. h() clears it without reading it, and l()
			// reports true until then.
			mDirtyFlags = 32;
		}
		listHeader.m();
		requestRebind();
	}

	@Override
	public final boolean l() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (listHeader.l()) {
			return true;
		}
		return false;
	}

	@Override
	public final void h() {
		synchronized (this) {
			mDirtyFlags = 0L;
		}
		listHeader.i();
	}

}
