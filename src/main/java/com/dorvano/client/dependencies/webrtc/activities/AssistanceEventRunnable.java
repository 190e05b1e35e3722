/*
 * Runs one meeting event on an ExpertAssistanceActivity, chosen by taskId, with text as the
 * payload. Case 0 handles the meeting start, case 1 applies mute, case 2 handles an ICE connection
 * failure, and case 3 ends the call after a critical error. Any other id reposts itself on the UI
 * thread as case 3. Case 2 reposts as id 4, which falls to the default branch and reposts again as
 * 3, so a failure reaches the error path after two UI-thread hops.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.widget.Toast;

import dialogs.DialogButton;
import dialogs.Dialogs;
import app.dispatch.Logger2;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.data.ActionData;

public final class AssistanceEventRunnable implements Runnable {

    /**
     * Ids 0 to 3 have their own branches; every other id takes the default branch.
     */
    public final int taskId;
    public final ExpertAssistanceActivity activity;
    /**
     * Operator id in case 0, a boolean string in case 1, and the error message shown or logged in
     * case 3.
     */
    public final String text;

    public AssistanceEventRunnable(ExpertAssistanceActivity activity, String text, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        switch (taskId) {

            case 0: {
                String operator = text;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                Logger2.info(activity, "WEBRTC Meeting started: " + operator);

                ActionData actionData = activity.getAssistance();
                // Without assistance data nothing happens beyond the log. With it, the HUD
                // fragment receives the operator and role for any role, not only the host.
                if(actionData != null) {

                    String role = actionData.role;
                    if("host".equals(role)) {
                        activity.runOnUiThread(new ActivityActionRunnable(activity, 10));

                        // Audio is turned off only if it is currently on, and the session is
                        // marked restartable first.
                        if (activity.isAudioEnabled()) {
                            activity.meetingSession.setRestartable(true);
                            activity.setAudioEnabled(false);
                        }
                        // A nine-character operator is grouped 3-3-3, so "123456789" shows as
                        // "123-456-789". Any other length is shown unchanged, and a null text
                        // would fail on length().
                        Toast.makeText(activity, activity.getString(R.string.operator_assistance_meeting_invitation_label,
                                operator.length() == 9 ? operator.substring(0, 3) + "-" + operator.substring(3, 6) + "-" + operator.substring(6) : operator), Toast.LENGTH_LONG).show();
                    }

                    ExpertAssistanceHudFragment fragment = activity.getVideoFragment();
                    if(fragment != null) {
                        fragment.setOperator(operator, role);
                    }
                }
                break;
            }

            case 1: {
                // Only "true", ignoring case, gives true; null or any other string gives false.
                boolean muted = Boolean.parseBoolean(text);

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                activity.presenter.setMuted(muted);
                break;
            }

            case 2: {
                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // The meetingTransitioning flag makes this branch act once. If the session is
                // already transitioning, only a warning is logged and the flag stays set.
                if(!activity.meetingTransitioning) {
                    activity.meetingTransitioning = true;
                    activity.remoteHungUp = activity.isPeerClosed();

                    if(activity.meetingSession.isTransitioning()) {
                        Logger2.warning(activity, "Ignoring ICE connection failure in meeting transition");
                    } else {
                        activity.runOnUiThread(new AssistanceEventRunnable(activity, text, 4));
                    }
                }
                break;
            }

            case 3: {
                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // Both paths end the call. Only when finishOnError is true is the error dialog
                // shown, after endCall; otherwise the text is only logged.
                if(!activity.finishOnError) {
                    Logger2.error(activity, "Critical error: ".concat(text));
                    activity.endCall(true);
                } else {
                    activity.endCall(true);
                    Dialogs.showDialog(activity.getString(R.string.general_error), text, null,
                            new DialogButton(activity.getString(R.string.general_ok), null), null,
                            4000, Dialogs.DEFAULT_STYLE);
                }
                break;
            }

            default: {
                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // Reposts as case 3, so ids such as 4 reach the critical-error handling on the UI
                // thread.
                activity.runOnUiThread(new AssistanceEventRunnable(activity, text, 3));
            }
        }
    }

}
