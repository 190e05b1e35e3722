/*
 * Runs one action on an ExpertAssistanceActivity, picked by a number from 0 to 17, with any other
 * number taking the default branch. The constructor that takes a Throwable always picks action 12.
 * Some actions schedule others. Action 15 clears the operator and then posts action 10 to the UI
 * thread. Action 10 hands action 0 to the background executor, tears down the RTC client and the
 * call controller, and then posts action 14, which calls cleanUpRtc.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.widget.TextView;
import android.widget.Toast;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ActionData;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.Logger2;
import app.rtc.core.RtcClient;
import utils.BackgroundExecutor;

/**
 * Runs one of the activity's actions, selected by {@code action}.
 */
public final class ActivityActionRunnable implements Runnable {
    /**
     * Held as a strong reference, so a queued runnable keeps the activity reachable until it runs.
     */
    public final ExpertAssistanceActivity activity;
    /**
     * Picks the branch in run; a value outside 0 to 17 takes the default branch rather than
     * failing.
     */
    public final int action;

    public ActivityActionRunnable(ExpertAssistanceActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0: {
                // Meeting state is resumed only when video is not already active, but streaming is
                // enabled in both cases.
                if (!activity.assistanceSession.isVideoActive()) {
                    activity.resumeMeetingState();
                }
                activity.setStreamingEnabled(true);
                break;
            }
            case 1: {
                TextView statusText = activity.statusText;
                if (statusText != null) {
                    statusText.setText("");
                }
                activity.setStatusVisible(true);
                // The hidden flag is set before updateOverlays, so that call sees the new value.
                activity.overlayHidden = true;
                activity.updateOverlays();
                break;
            }
            case 2: {
                activity.setStreamingEnabled(false);
                break;
            }
            case 3: {
                ActionData context = activity.getAssistance();
                // With no current assistance this action does nothing: no LocationCallback is
                // built and the stream is not refreshed.
                if (context != null) {
                    // The assistance goes to a LocationCallback of kind 2, which is passed to
                    // Utilities.ifLet together with the call controller.
                    Utilities.ifLet(activity.getCallController(), new LocationCallback(activity, 2, context), null);
                    activity.refreshStream();
                }
                break;
            }
            case 4: {
                activity.applyCameraZoom();
                break;
            }
            case 5: {
                Logger2.logInfo(activity, "Remote end hung up; dropping PeerConnection");
                // Unlike actions 6 and 7, this path ends the call without first calling
                // closePeerConnection.
                activity.endCall(false);
                break;
            }
            case 6: {
                Logger2.logInfo(activity, "Remote end paused; dropping PeerConnection");
                activity.closePeerConnection();
                activity.endCall(false);
                break;
            }
            case 7: {
                // Actions 6 and 7 run the same steps; only action 6 writes a log line.
                activity.closePeerConnection();
                activity.endCall(false);
                break;
            }
            case 8: {
                Toast.makeText(activity, R.string.operator_assistance_error_alert_remote_video_unfreezed, Toast.LENGTH_LONG).show();
                break;
            }
            case 9: {
                Logger2.logInfo(activity, "Unable to stop Meeting");
                Toast.makeText(activity, "Unable to stop Meeting", Toast.LENGTH_LONG).show();
                ExpertAssistanceHudFragment fragment = activity.getVideoFragment();
                if (fragment != null) {
                    // Actions 9 and 12 run the same steps apart from their message text: clear the
                    // operator if a video fragment exists, then resume meeting state.
                    fragment.clearOperator();
                }
                activity.resumeMeetingState();
                break;
            }
            case 10: {
                Logger2.logInfo(activity, "Meeting stopped.");
                Logger2.logInfo(activity, "Closing current RTC connection.");
                // Action 0 goes to BackgroundExecutor instead of running inline, so its resume and
                // streaming steps are not ordered against the teardown below.
                BackgroundExecutor.execute(new ActivityActionRunnable(activity, 0));
                RtcClient client = activity.getRtcClient();
                // The client is unregistered before its executor is stopped and before the
                // activity drops it; with no client, all three steps are skipped.
                if (client != null) {
                    ExpertCoreManager.getInstance().unregisterClient(client);
                    client.stopExecutor();
                    activity.setRtcClient(null);
                }
                if (activity.getCallController() != null) {
                    activity.getCallController().close();
                }
                // The final cleanup is posted to the UI thread as action 14, after the client and
                // controller have been released here.
                activity.runOnUiThread(new ActivityActionRunnable(activity, 14));
                break;
            }
            case 11: {
                Logger2.logInfo(activity, "Meeting starting failed ...");
                Toast.makeText(activity, "Meeting starting failed", Toast.LENGTH_LONG).show();
                break;
            }
            case 12: {
                Logger2.logInfo(activity, "Meeting error.");
                Toast.makeText(activity, "Meeting error.", Toast.LENGTH_LONG).show();
                ExpertAssistanceHudFragment fragment = activity.getVideoFragment();
                if (fragment != null) {
                    fragment.clearOperator();
                }
                activity.resumeMeetingState();
                break;
            }
            case 13: {
                Toast.makeText(activity, R.string.operator_assistances_photo_received, Toast.LENGTH_LONG).show();
                break;
            }
            case 14: {
                activity.cleanUpRtc();
                break;
            }
            case 15: {
                Logger2.logInfo(activity, "Meeting stopped.");
                ExpertAssistanceHudFragment fragment = activity.getVideoFragment();
                if (fragment != null) {
                    fragment.clearOperator();
                }
                // Action 15 does no teardown itself; it defers to action 10 on the UI thread after
                // clearing the operator.
                activity.runOnUiThread(new ActivityActionRunnable(activity, 10));
                break;
            }
            case 16: {
                Utilities.ifLet(activity.getVideoFragment(), new AssistanceSuccessBlock(activity, 0), null);
                break;
            }
            case 17: {
                activity.retryConnection();
                break;
            }
            default: {
                // Action 16 uses AssistanceSuccessBlock kind 0, while every unlisted action uses
                // kind 2, both through ifLet on the video fragment.
                Utilities.ifLet(activity.getVideoFragment(), new AssistanceSuccessBlock(activity, 2), null);
                break;
            }
        }
    }

    // Always runs the meeting error action; the error itself is not used.
    public ActivityActionRunnable(ExpertAssistanceActivity activity, Throwable error) {
        this.action = 12;
        this.activity = activity;
    }
}
