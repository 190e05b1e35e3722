/*
 * Pushes a connection-quality update from an expert assistance activity. When run, it shows the
 * stored level on the assistance fragment if one is attached. When sendBandwidth is set, it also
 * sends the estimator's quality colour to the session as the "bandwidth" parameter.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.BandwidthEstimator;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;

public final class BandwidthNotifier implements Runnable {

	public final ExpertAssistanceActivity activity;
	public final int level;
	public final boolean sendBandwidth;
	public final BandwidthEstimator info;

	public BandwidthNotifier(ExpertAssistanceActivity activity, int level, boolean sendBandwidth, BandwidthEstimator info) {
		this.activity = activity;
		this.level = level;
		this.sendBandwidth = sendBandwidth;
		this.info = info;
	}

	@Override
	public final void run() {
		ExpertAssistanceActivity activity = this.activity;
		AssistanceFragment fragment = activity.getAssistanceFragment();
		// The fragment may be absent, so the level is shown only when one exists; the bandwidth
		// send below runs either way.
		if (fragment != null) {
			fragment.setQualityLevel(this.level);
		}

		if (this.sendBandwidth) {
			AssistanceContext manager = activity.getSession();
			// Only the colour of quality2 goes out, not the numeric level shown locally.
			ConnectionQuality quality = this.info.quality2;
			manager.sendParameter("bandwidth", quality.color, false);
		}
	}
}
