/*
 * Shows a status message on an assistance screen and then schedules a follow-up action. Kind 0
 * targets a meeting activity held through a WeakReference and does nothing if it has been
 * collected. Any other kind targets an expert assistance activity held directly. Both paths show
 * the status, set the text when the view exists, hide progress and schedule action 1.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.widget.TextView;

import com.jackfelle.jfkit.data.Blocks;

import utils.BackgroundExecutor;

import java.lang.ref.WeakReference;

public final class StatusTextUpdater implements Blocks.Block {

	public final int kind;
	public final double delaySeconds;
	public final String text;
	public final Object target;

	public StatusTextUpdater(Object target, String text, double delaySeconds, int kind) {
		this.kind = kind;
		this.target = target;
		this.text = text;
		this.delaySeconds = delaySeconds;
	}

	@Override
	public final void b() {
		switch (this.kind) {
		case 0:
			WebRtcMeetingActivity activity = (WebRtcMeetingActivity) ((WeakReference) this.target).get();
			if (activity != null) {
				activity.setStatusVisible(true);
				TextView statusText2 = activity.statusText;
				if (statusText2 != null) {
					statusText2.setText(this.text);
				}
				activity.setProgressVisible(false);
				// The delay is truncated to whole milliseconds, e.g. 2.5 s gives 2500 and 0.0005 s
				// gives 0.
				BackgroundExecutor.schedule(new WebRtcActionRunnable(activity, 1), (long) (this.delaySeconds * 1000.0D));
			}
			break;
		default:
			ExpertAssistanceActivity activity2 = (ExpertAssistanceActivity) this.target;
			activity2.setStatusVisible(true);
			TextView statusText = activity2.statusText;
			if (statusText != null) {
				statusText.setText(this.text);
			}
			activity2.setProgressVisible(false);
			BackgroundExecutor.schedule(new ActivityActionRunnable(activity2, 1), (long) (this.delaySeconds * 1000.0D));
		}
	}
}
