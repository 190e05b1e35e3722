/*
 * Acts on a call activity's board screen binding or on a string result, by mode. Mode 0 sizes the
 * video area inside the percent layout to the current aspect ratio. Mode 1 moves the shared view
 * into that layout. Any other mode forwards the string to CallActivity.handleStringResult.
 * Failures reported through g go to CallActivity.handleStringFailure whatever the mode.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.view.View;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout;
import com.dorvano.client.databinding.BoardScreenBaseBinding;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.layout.Views;
import com.jackfelle.jfkit.utilities.Utilities;

public final class LayoutUpdateCallback implements Utilities.IfLetBlock, Blocks.SimpleCompletionBlock {

	public final CallActivity owner;
	public final int mode;

	public LayoutUpdateCallback(CallActivity owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public void a_5(Object p) {
		switch (mode) {
		case 0:
			PercentFrameLayout frameLayout = ((BoardScreenBaseBinding) p).percentLayout;
			CallActivity activity = this.owner;
			Float aspectRatio2 = null;
			// FREEZE uses the frozen frame's ratio. Otherwise the live video ratio is used, but
			// only if the activity has one, so the ratio stays null when unknown and the layout
			// fills 100 by 100 percent.
			if (activity.getAssistanceMode() != AssistanceMode.FREEZE) {
				if (activity.hasVideoAspectRatio()) {
					aspectRatio2 = activity.getVideoAspectRatio();
				}
			} else {
				aspectRatio2 = activity.getFrozenAspectRatio();
			}
			if (aspectRatio2 == null) {
				frameLayout.setPosition(0, 0, 100, 100);
			} else {
				// Fit the content centered inside the layout, sizes given in percent.
				int width2 = frameLayout.getWidth();
				int height2 = frameLayout.getHeight();
				float aspectRatio3 = aspectRatio2.floatValue();
				float parentAspect2 = (float) width2 / height2;
				// Example: 16:9 content (1.78) in a 1000x1000 layout gives parent aspect 1.0 and
				// relative 1.78, so width 100 and height (int)(100/1.78) = 56 at (0, 22). 9:16
				// content (0.5625) gives width 56 and height 100 at (22, 0).
				float relativeAspectRatio2 = aspectRatio3 / parentAspect2;
				int width3 = (int) (relativeAspectRatio2 < 1.0f ? relativeAspectRatio2 * 100.0f : 100.0f);
				int height3 = (int) (relativeAspectRatio2 < 1.0f ? 100.0f : 100.0f / relativeAspectRatio2);
				frameLayout.setPosition((50 - (width3 / 2)), (50 - (height3 / 2)), width3, height3);
			}
			// requestLayout is needed so the new percentages take effect; setPosition alone only
			// stores them.
			frameLayout.requestLayout();
			break;
		case 1:
			PercentFrameLayout frameLayout2 = ((BoardScreenBaseBinding) p).percentLayout;
			CallActivity activity2 = this.owner;
			View sharedView = activity2.getSharedView();
			if (sharedView != null) {
				// The before and after hooks bracket the move. The view is detached from any
				// current parent first, because addView throws IllegalStateException for a view
				// that already has one.
				activity2.beforeSharedViewAttached();
				Views.removeViewFromParent(sharedView);
				frameLayout2.addView(sharedView);
				activity2.afterSharedViewAttached();
			}
			break;
		default:
			CallActivity activity3 = this.owner;
			CallActivity.handleStringResult(activity3, (String) p);
		}
	}

	@Override
	public void g(Throwable error, boolean suppressed) {
		CallActivity.handleStringFailure(this.owner);
	}
}
