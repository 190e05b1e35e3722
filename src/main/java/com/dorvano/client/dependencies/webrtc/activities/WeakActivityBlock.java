/*
 * Runs one of four actions on an activity held through a WeakReference, chosen by mode. Mode 0
 * posts action 16 to the call activity's UI thread, and mode 1 sends error 3 with "Request
 * denied." over the meeting session; both skip the work once the activity is collected. Mode 2 and
 * any other mode hand the possibly null activity to Utilities.ifLet with ActionCallback 3 or 4.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakActivityBlock implements Blocks.Block {

	public final int mode;
	public final WeakReference activityRef;

	public WeakActivityBlock(WeakReference activityRef, int mode) {
		this.mode = mode;
		this.activityRef = activityRef;
	}

	@Override
	public final void b() {
		switch (this.mode) {
		case 0:
			CallActivity activity = (CallActivity) this.activityRef.get();
			if (activity != null) {
				activity.runOnUiThread(new ActivityActionRunnable2(activity, 16));
			}
			break;
		case 1:
			WebRtcMeetingActivity activity2 = (WebRtcMeetingActivity) this.activityRef.get();
			if (activity2 != null) {
				activity2.getSession().sendError(3, "Request denied.");
			}
			break;
		case 2:
			Utilities.ifLet((ExpertAssistanceActivity) this.activityRef.get(), new ActionCallback(3), null);
			break;
		default:
			Utilities.ifLet((ExpertAssistanceActivity) this.activityRef.get(), new ActionCallback(4), null);
		}
	}
}
