/*
 * Binds a contact row whose FrameLayout root holds four id-listed views in a five-slot array, with
 * no includes. The fields inherited from LabelsBinding receive the views as follows: firstText is
 * the delete button, labelsContainer is the labels area, thirdText is the name and secondText is
 * the email. There are no variables, so h() only clears mDirtyFlags.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvano.client.R;

public final class ContactItemBinding extends LabelsBinding {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
	private static final SparseIntArray VIEWS = new SparseIntArray();
	static {
		VIEWS.put(R.id.delete_button, 1);
		VIEWS.put(R.id.labels, 2);
		VIEWS.put(R.id.name_label, 3);
		VIEWS.put(R.id.email_label, 4);
	}
	private final FrameLayout rootLayout;
	private long mDirtyFlags = -1L;

	public ContactItemBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 5, INCLUDES, VIEWS));
	}
	private ContactItemBinding(View v, Object[] os) {
		super(null, v, (TextView) os[1], (TextView) os[4], (LinearLayout) os[2], (TextView) os[3]);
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
