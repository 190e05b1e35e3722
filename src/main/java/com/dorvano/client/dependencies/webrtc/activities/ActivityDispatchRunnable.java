/*
 * Wraps one of two frame requests on a meeting activity as a Runnable: mode 0 starts frame
 * processing through the activity's static helper, and any other mode requests a single frame,
 * both with the stored callback.
 */
package com.dorvano.client.dependencies.webrtc.activities;

public final class ActivityDispatchRunnable implements Runnable {

	public final WebRtcMeetingActivity activity;
	public final LocationCallback callback;
	public final int mode;

	public ActivityDispatchRunnable(WebRtcMeetingActivity activity, LocationCallback callback, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void run() {
		switch (this.mode) {
		case 0:
			WebRtcMeetingActivity.startFrameProcessing(this.activity, this.callback);
			break;
		default:
			this.activity.requestOneShotFrame(this.callback);
		}
	}
}
