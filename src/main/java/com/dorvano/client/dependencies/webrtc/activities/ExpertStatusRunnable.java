/*
 * Applies a connection-quality value to a call activity when run. Mode 0 shows it as a level on
 * the assistance fragment when one is attached; any other mode treats it as a percentage and
 * stores the matching ConnectionQuality.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;

public final class ExpertStatusRunnable implements Runnable {

	public final CallActivity owner;
	public final int value;
	public final int mode;

	public ExpertStatusRunnable(CallActivity owner, int value, int mode) {
		this.owner = owner;
		this.value = value;
		this.mode = mode;
	}

	@Override
	public final void run() {
		AssistanceFragment assistanceFragment;
		switch (this.mode) {
		case 0:
			CallActivity activity = this.owner;
			int qualityRating2 = this.value;
			if ((assistanceFragment = activity.getAssistanceFragment()) != null) {
				assistanceFragment.setQualityLevel(qualityRating2);
				return;
			}
			return;
		default:
			CallActivity activity2 = this.owner;
			int qualityPercent = this.value;
			activity2.getClass();
			// fromPercent can return null for a percentage it does not map; GOOD is stored in that
			// case, so the activity never receives null.
			ConnectionQuality quality = ConnectionQuality.fromPercent(qualityPercent);
			activity2.setConnectionQuality(quality == null ? ConnectionQuality.GOOD : quality);
		}
	}
}
