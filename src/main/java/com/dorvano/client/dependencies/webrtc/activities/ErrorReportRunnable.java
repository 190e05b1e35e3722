/*
 * Handles WebRTC errors for a WebRtcMeetingActivity in two steps. Type 0 records the first
 * failure, decides whether it is recoverable and posts a type-1 instance to the UI thread; type 1
 * closes the call and shows the message. While the activity's failed flag stays set, later type-0
 * errors are ignored.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.R;

import dialogs.DialogButton;
import dialogs.Dialogs;
import app.dispatch.Logger2;

public final class ErrorReportRunnable implements Runnable {

    public final int type;
    public final WebRtcMeetingActivity activity;
    public final String message;

    public ErrorReportRunnable(int type, WebRtcMeetingActivity webRtcMeetingActivity, String message) {
        this.type = type;
        this.activity = webRtcMeetingActivity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                String message = this.message;
                // message must be non-null, because String.concat and the equals checks below
                // throw on null.
                Logger2.error(this.activity, "WEBRTC - Error: ".concat(message));
                WebRtcMeetingActivity activity = this.activity;
                if (!activity.failed) {
                    activity.failed = true;
                    // The failure is recoverable when recovery is enabled or the message is one of
                    // the two connection messages; any other message with recovery disabled is
                    // final.
                    activity.recoverableFailure = activity.isRecoveryEnabled() || message.equals("ICE connection failed.") || message.equals("Handshaking timed out.");
                    // During a meeting transition the failure is still recorded, but no dialog
                    // step is posted.
                    if (activity.meeting.isTransitioning()) {
                        Logger2.warn(activity, "WEBRTC - Ignoring ICE connection failure in meeting transition");
                    } else {
                        // The two connection messages are replaced by the localized ICE failure
                        // string, and other messages pass through unchanged.
                        activity.runOnUiThread(new ErrorReportRunnable(1, activity, (message.equals("ICE connection failed.") || message.equals("Handshaking timed out.")) ? activity.getString(R.string.error_av_session_failure_reason_ice_connection_failed) : message));
                    }
                    return;
                }
                return;
            }
            default: {
                WebRtcMeetingActivity activity2 = this.activity;
                boolean canShowDialogs = activity2.canShowDialogs;
                String message = this.message;
                // The call is closed in both branches. The alert appears only when the activity
                // allows dialogs; otherwise the message goes to the error log.
                if (!canShowDialogs) {
                    Logger2.error(activity2, "Critical error: " + message);
                    activity2.closeCall(true);
                    return;
                }
                activity2.closeCall(true);
                Dialogs.showAlert(activity2.getString(R.string.general_error), message, null, new DialogButton(activity2.getString(R.string.general_ok), null), null, 4000, Dialogs.defaultStyle);
                return;
            }
        }
    }
}
