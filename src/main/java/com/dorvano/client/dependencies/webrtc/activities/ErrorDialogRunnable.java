/*
 * Shows an error alert with a single OK button for a call activity, picking the message from the
 * error's code. Mode 0 is for an augmented reality failure and any other mode for a shared photo
 * download failure.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;

import com.dorvano.client.R;

import dialogs.DialogButton;
import dialogs.Dialogs;

public final class ErrorDialogRunnable implements Runnable {

	public final com.jackfelle.jfkit.data.Error error;
	public final CallActivity owner;
	public final int mode;

	public ErrorDialogRunnable(CallActivity owner, com.jackfelle.jfkit.data.Error error, int mode) {
		this.owner = owner;
		this.error = error;
		this.mode = mode;
	}

	@Override
	public final void run() {
		switch (this.mode) {
		case 0:
			Context context2 = this.owner;
			com.jackfelle.jfkit.data.Error error2 = this.error;
			// A null error counts as code 2, which matches neither special case and so gets the
			// generic augmented reality text. Code 1 picks the mode-not-supported text, and code 3
			// picks the variant for the current remote camera.
			int value2 = error2 == null ? 2 : error2.getCode();
			String message = context2.getString(value2 == 1 ? R.string.error_av_session_failure_reason_mode_not_supported
					: value2 == 3 ? R.string.error_av_session_failure_reason_mode_not_supported_on_current_remote_camera
					: R.string.assistance_augmented_reality_failed);
			String title = context2.getString(R.string.general_error);
			int style = Dialogs.defaultStyle;
			Dialogs.showAlert(title, message, null, new DialogButton(context2.getString(R.string.general_ok), null), null, 0, style);
			break;
		default:
			Context context3 = this.owner;
			// Here only code 1 gets the mode-not-supported text; a null error (treated as 2) and
			// every other code get the download failure text.
			String message2 = context3.getString((this.error == null ? 2 : this.error.getCode()) == 1 ? R.string.error_av_session_failure_reason_mode_not_supported : R.string.assistance_shared_photo_download_failed);
			String title2 = context3.getString(R.string.general_error);
			int style2 = Dialogs.defaultStyle;
			Dialogs.showAlert(title2, message2, null, new DialogButton(context3.getString(R.string.general_ok), null), null, 0, style2);
		}
	}
}
