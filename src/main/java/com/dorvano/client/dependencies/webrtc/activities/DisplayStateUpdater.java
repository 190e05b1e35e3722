/*
 * Refreshes a meeting activity's controls and, in mode 0 only, does two more checks. The first
 * turns the torch on when no reason string was given and the local features enable it, then tells
 * the session. The second shows a snackbar warning on the EPSON_BOIC400 device when trackpad mode
 * meets a landscape configuration while the display reports rotation 0.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.os.Build;
import android.view.Display;
import android.view.View;

import com.dorvano.client.R;
import com.dorvano.video.InputManager;

import utils.FeatureFlags;

import com.google.android.material.snackbar.Snackbar;

public final class DisplayStateUpdater implements Runnable {

	public final WebRtcMeetingActivity activity;
	public final int mode;
	public final String reason;

	public DisplayStateUpdater(int mode, WebRtcMeetingActivity activity, String reason) {
		this.activity = activity;
		this.mode = mode;
		this.reason = reason;
	}

	@Override
	public final void run() {
		Display defaultDisplay2;
		WebRtcMeetingActivity activity = this.activity;
		activity.refreshControls();
		if (this.mode == 0) {
			// The activity flag and the "led" parameter change only after
			// InputManager.toggleTorch(true) returns true, so a failed toggle leaves both local
			// and remote state as they were.
			if (this.reason == null && activity.getLocalFeatures().isTorchEnabled() && InputManager.toggleTorch(true)) {
				activity.setTorchOn(true);
				activity.getSession().sendParameter("led", Boolean.TRUE, false);
			}
			if (activity.isTrackpadModeEnabled()) {
				if (FeatureFlags.currentDevice == FeatureFlags.EPSON_BOIC400) {
					// Below API 30 the display comes from the window manager; from API 30
					// Activity.getDisplay() is used, which may return null, hence the null check
					// below.
					if (Build.VERSION.SDK_INT < 30) {
						defaultDisplay2 = activity.getWindowManager().getDefaultDisplay();
					} else {
						defaultDisplay2 = activity.getDisplay();
					}
					// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the warning needs a
					// landscape configuration together with a display rotation of 0.
					if (defaultDisplay2 != null && defaultDisplay2.getRotation() == 0 && activity.getResources().getConfiguration().orientation == 2) {
						androidx.databinding.ViewDataBinding value3 = activity.getBinding();
						if (value3 != null) {
							View view = value3.getRoot();
							// Duration 0 is Snackbar.LENGTH_LONG; the snackbar is anchored on the
							// binding's root view, so nothing is shown when there is no binding.
							Snackbar.make(view, view.getResources().getText(R.string.assistance_epson_boic400_warning_trackpad_mode_rotation_disabled), 0).show();
						}
					}
				}
			}
		}
	}
}
