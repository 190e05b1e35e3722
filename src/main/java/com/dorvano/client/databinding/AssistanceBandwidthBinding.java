/*
 * Binds a layout whose LinearLayout root includes one nested bar layout and holds eighteen other
 * id-listed views, all passed to StatusBindingBase. The public constructor lets mapBindings fill a
 * 20-slot array, and the private one casts each slot to its view type. Dirty state lives in
 * mDirtyFlags. m(), l() and h() each act on this binding first and then call m(), l() or i() on
 * the included bandwidthBinding, and construction ends with m().
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;
import com.jackfelle.jfkit.layout.ProgressView;

public final class AssistanceBandwidthBinding extends StatusBindingBase {

	private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = new androidx.databinding.ViewDataBinding.IncludedLayouts(20);
	private static final SparseIntArray VIEWS;
	static {
		// Slot 0, the root, contains the included bar layout, and mapBindings puts that layout's
		// binding in slot 1.
		INCLUDES.setIncludes(0, new String[]{"assistance_bandwidth_bar"}, new int[]{1}, new int[]{R.layout.assistance_bandwidth_bar});
		// Each id maps to the slot that the private constructor reads. Some slots are not in id
		// order (label 10 before progress 9, scrollable area 17), so any change here must be
		// matched in the casts.
		VIEWS = new SparseIntArray();
		VIEWS.put(R.id.progress_view, 2);
		VIEWS.put(R.id.floating_area, 3);
		VIEWS.put(R.id.floating_text_container, 4);
		VIEWS.put(R.id.peer_name_label, 5);
		VIEWS.put(R.id.timer_label, 6);
		VIEWS.put(R.id.floating_speech_status_container, 7);
		VIEWS.put(R.id.floating_speech_status_dot, 8);
		VIEWS.put(R.id.floating_speech_status_label, 10);
		VIEWS.put(R.id.floating_speech_status_progress, 9);
		VIEWS.put(R.id.floating_top_items_container, 11);
		VIEWS.put(R.id.floating_bottom_items_container, 12);
		VIEWS.put(R.id.floating_alert_text, 13);
		VIEWS.put(R.id.floating_speech_playback_container, 14);
		VIEWS.put(R.id.toolbar, 15);
		VIEWS.put(R.id.toolbar_items_left_area, 16);
		VIEWS.put(R.id.toolbar_items_middle_area, 18);
		VIEWS.put(R.id.toolbar_items_right_area, 19);
		VIEWS.put(R.id.toolbar_items_scrollable_area, 17);
	}
	private final LinearLayout rootLayout;
	/**
	 * Starts with every bit set. The constructor's call to m() narrows it to 0x2.
	 */
	private long mDirtyFlags = -1L;

	public AssistanceBandwidthBinding(View v) {
		this(v, androidx.databinding.ViewDataBinding.mapBindings(v, 20, INCLUDES, VIEWS));
	}
	private AssistanceBandwidthBinding(View v, Object[] os) {
		super(null, v, (BandwidthBindingBase) os[1], (TextView) os[13], (ConstraintLayout) os[3], (LinearLayout) os[12], (LinearLayout) os[14], (LinearLayout) os[7], (View) os[8], (TextView) os[10], (ProgressBar) os[9], (LinearLayout) os[4], (LinearLayout) os[11], (TextView) os[5], (ProgressView) os[2], (TextView) os[6], (ConstraintLayout) os[15], (LinearLayout) os[16], (LinearLayout) os[18], (LinearLayout) os[19], (HorizontalScrollView) os[17]);
		// Registers the included bar binding as contained by this one.
		setContainedBinding(bandwidthBinding);
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		setRootTag(v);
		m();
	}
	@Override
	public final void m() {
		synchronized (this) {
			// 0x2 is the only bit used here. h() clears it without reading it, so any nonzero
			// value makes l() report pending work.
			mDirtyFlags = 0x2L;
		}
		bandwidthBinding.m();
		requestRebind();
	}

	@Override
	public final boolean l() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (bandwidthBinding.l()) {
			return true;
		}
		return false;
	}

	@Override
	public final void h() {
		synchronized (this) {
			mDirtyFlags = 0L;
		}
		bandwidthBinding.i();
	}

}
