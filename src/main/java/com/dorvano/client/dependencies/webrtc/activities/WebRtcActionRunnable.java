/*
 * Runs one step of a WebRTC meeting's lifecycle on a WebRtcMeetingActivity, chosen by an action
 * code. Code 0 starts a connection and the audio session, and code 2 tears the connection down.
 * Other codes restart negotiation, set mic state, switch cameras, start or stop AR tracking,
 * report display size, show a position-consent dialog, or refresh the video and tools. Code 2
 * queues codes 4 and 5 on BackgroundExecutor, so those steps do not run inline with it.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.MeetingState;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import dialogs.DialogButton;
import dialogs.Dialogs;
import camera.CameraSystem;
import app.dispatch.Logger2;
import app.rtc.core.RtcClient;
import utils.BackgroundExecutor;

public final class WebRtcActionRunnable implements Runnable {
    public final WebRtcMeetingActivity activity;
    public final int action;

    public WebRtcActionRunnable(WebRtcMeetingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override //Runnable
    public final void run() {
        WebRtcMeetingActivity getActivity = activity;
        switch (action) {
            case 0:
                // Hands the peer connection client through ifLet to a code-0
                // RtcConnectionCallback; the audio session is started on the next line either way.
                Utilities.ifLet(getActivity.getPeerConnectionClient(), new RtcConnectionCallback(getActivity, 0), null);
                getActivity.audioSession.start(null);
                break;

            case 1: {
                TextView statusTextView = getActivity.statusTextView;
                // Clears the status text when that view exists, then shows the controls and closes
                // any open fragment menus.
                if (statusTextView != null) statusTextView.setText("");
                getActivity.setControlsVisible(true);
                AssistanceFragment controls = getActivity.getAssistanceFragment();
                if (controls != null) controls.hideMenus();
                break;
            }

            case 2: {
                Logger2.logInfo(getActivity, "Closing current RTC connection.");
                // Codes 4 and 5 are handed to BackgroundExecutor instead of running inline within
                // this teardown.
                BackgroundExecutor.execute(new WebRtcActionRunnable(getActivity, 4));
                if (getActivity.isAudioSessionActive()) getActivity.audioSession.stop();
                BackgroundExecutor.execute(new WebRtcActionRunnable(getActivity, 5));
                // Only when toggleTorch(false) returns true are the torch flag cleared and a led
                // false message sent through the assistance context.
                if (InputManager.toggleTorch(false)) {
                    getActivity.setTorchEnabled(false);
                    getActivity.getAssistanceContext().sendMessage("led", Boolean.FALSE, false);
                }
                RtcClient rtcClient = getActivity.getRtcClient();
                if (rtcClient != null) {
                    // The client is unregistered and its executor stopped before the activity's
                    // reference is cleared.
                    getActivity.getCoreManager().unregisterClient(rtcClient);
                    rtcClient.stopExecutor();
                    getActivity.setRtcClient(null);
                }
                if (getActivity.getPeerConnectionClient() != null) getActivity.getPeerConnectionClient().close();
                break;
            }
            
            case 3:
                // A restart request is refused while the meeting is started; otherwise an empty
                // restartnegotiation message is sent.
                if (getActivity.meetingSession.getState() == MeetingState.MEETING_STARTED) {
                    Logger2.logWarning(getActivity, "Ignoring restart handshake request: meeting is active.");
                } else {
                    AssistanceContext context = getActivity.getAssistanceContext();
                    context.sendMessage("restartnegotiation", new JSONObject(), false);
                }
                break;

            case 4:
                PeerConnectionClient client = getActivity.getPeerConnectionClient();
                // Audio on the peer connection is turned off only when the mic is not active and a
                // client exists.
                if (!getActivity.assistanceSession.isMicActive() && client != null) client.setAudioEnabled(false);
                break;

            case 5:
                getActivity.assistanceSession.setMicActive(true);
                break;

            case 6:
                getActivity.assistanceSession.setMicActive(false);
                break;

            case 7:
                Logger2.logInfo(getActivity, "Remote end paused; dropping PeerConnection");
                // The peer connection is dropped before the connected flag is cleared.
                getActivity.dropPeerConnection();
                getActivity.setConnected(false);
                break;
            
            case 8:
                WebRtcMeetingActivity.stopArTracking(getActivity);
                break;

            case 9:
                CameraSystem.refresh();
                // After refreshing the camera system and cycling the active camera, the torch is
                // switched off as in code 2.
                InputManager.cycleActiveCamera(null);
                if (InputManager.toggleTorch(false)) {
                    getActivity.setTorchEnabled(false);
                    getActivity.getAssistanceContext().sendMessage("led", Boolean.FALSE, false);
                }
                break;

            case 10:
                WebRtcMeetingActivity.startArTracking(getActivity);
                break;

            case 11: {
                String title = getActivity.getString(R.string.av_session_alert_position_title);
                String text = getActivity.getString(R.string.av_session_alert_position_text);
                WeakReference reference = new WeakReference<>(getActivity);
                // The one deny callback serves the deny button and is also passed to the agree
                // button's DeferredActionBlock.
                WeakActivityBlock denyCallback = new WeakActivityBlock(reference, 1);
                DialogButton denyButton = new DialogButton(getActivity.getString(R.string.general_deny), denyCallback);
                // Both buttons reach the activity only through the shared WeakReference.
                Dialogs.show(title, text, new DialogButton(getActivity.getString(R.string.general_agree),
                        new DeferredActionBlock(reference, 3, denyCallback)), null, denyButton, 0);
                break;
            }

            case 12: {
                AssistanceContext context = getActivity.getAssistanceContext();
                // Sends the current display width and height taken from InputManager.
                context.sendDisplaySize(InputManager.getDisplayWidth(), InputManager.getDisplayHeight());
                break;
            }

            case 13:
                WebRtcMeetingActivity.updateToolbarState(getActivity);
                break;

            case 14:
                WebRtcMeetingActivity.releaseFrameProcessor(getActivity);
                break;

            case 15:
                getActivity.updateVideoView();
                break;

            case 16:
                // Unlike code 15, an exception from updateVideoView is caught and logged here
                // instead of propagating.
                try {
                    Logger2.logWarning(getActivity, "TIMER setDockedStreamHidden, calling updateVideoView");
                    getActivity.updateVideoView();
                } catch (Exception e) {
                    Logger2.logWarning(getActivity, "TIMER exception");
                    e.printStackTrace();
                }
                break;

            default:
                // Code 17 and any other code without a case clear the active tool, reset tool
                // state and turn AR calibration off.
                getActivity.setActiveTool(null);
                getActivity.resetToolState();
                WebRtcMeetingActivity.setArCalibration(getActivity, false);
                break;
        }
    }
}
