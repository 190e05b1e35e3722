/*
 * Receives values for a WebRtcMeetingActivity. Code 0 gets the PeerConnectionClient and sets up a
 * new RTC connection: it schedules stats checks, attaches the activity's connection events, builds
 * an RtcClient for the assistance id and then connects. Any other code gets an RTCStats report and
 * forwards its available outgoing bitrate to the assistance context as a callstat message.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.webrtc.RTCStats;

import app.dispatch.Logger2;
import app.rtc.core.RtcClient;
import utils.JsonUtils;

public final class RtcConnectionCallback implements Utilities.IfLetBlock {
    public final WebRtcMeetingActivity activity;
    public final int action;

    public RtcConnectionCallback(WebRtcMeetingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override //IfLetBlock
    public final void a_5(Object obj) {
        switch (action) {
            case 0:
                PeerConnectionClient client = (PeerConnectionClient) obj;
                WebRtcMeetingActivity getActivity = activity;
                Logger2.logInfo(getActivity, "WEBRTC Starting new RTC connection.");
                client.scheduleStatsCheck();
                client.setEventListener(getActivity.connectionEvents);
                String str = getActivity.getAssistanceID();
                // A null assistance id becomes an empty string, because the RtcClient is built
                // either way.
                String serverAddress = str == null ? "" : str;
                // The two ActivityCallbacks, codes 9 and 10, reach the activity only through this
                // WeakReference.
                WeakReference reference = new WeakReference<>(getActivity);
                getActivity.setRtcClient(new RtcClient(serverAddress, getActivity, new LooperExecutor(), new ActivityCallbacks(reference, 9), new ActivityCallbacks(reference, 10), null));
                // connect runs after setRtcClient, so the new client is already stored on the
                // activity when connecting starts.
                getActivity.connect();
                break;

            default:
                RTCStats stats = (RTCStats) obj;
                AssistanceContext context = activity.getAssistanceContext();
                // The member is read through castOrNull as a Double, and only a non-null result is
                // sent.
                Object bitrate = Utilities.castOrNull(Double.class, stats.getMembers().get("availableOutgoingBitrate"));
                if (bitrate != null) {
                    Double d = (Double) bitrate;
                    JSONObject json = new JSONObject();
                    JsonUtils.put(json, "availableOutgoingBitrate", d);
                    // For example, a bitrate of 1500000.0 is sent as the JSON object
                    // {"availableOutgoingBitrate":1500000.0}.
                    context.sendMessage("callstat", json, true);
                }
                break;
        }
    }
}
