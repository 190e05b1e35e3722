/*
 * Reports that a call's connection has come up, along with the delay the caller supplies. Type 0
 * handles it in WebRtcMeetingActivity, type 1 goes to CallActivity.onCallConnected, and any other
 * type goes to ExpertAssistanceActivity.onIceConnected.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.dispatch.Logger2;

public final class ConnectedDelayRunnable implements Runnable {

    public final int type;
    public final CallActivity activity;
    public final long delayMillis;

    public ConnectedDelayRunnable(CallActivity activity, long delayMillis, int type) {
        this.type = type;
        this.activity = activity;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) this.activity;
                Logger2.info(activity, "ICE connected, delay=" + this.delayMillis + "ms");
                StringBuilder sb = new StringBuilder();
                sb.append("Call connected: delay=");
                // This second figure is measured here, from getCallStartTime to now, so a start of
                // 1000 and a current time of 3500 logs 2500ms whatever delayMillis holds.
                sb.append(System.currentTimeMillis() - activity.getCallStartTime());
                sb.append("ms");
                Logger2.info(activity, sb.toString());
                // The video client is marked connected only if it still exists and no failure has
                // been flagged.
                if (activity.getVideoClient() == null || activity.failed) {
                    Logger2.warn(activity, "Call is connected in closed or error state");
                    return;
                } else {
                    activity.getVideoClient().setConnected(true);
                    return;
                }
            case 1:
                CallActivity.onCallConnected(this.activity, this.delayMillis);
                return;
            default:
                ExpertAssistanceActivity.onIceConnected((ExpertAssistanceActivity) this.activity, this.delayMillis);
                return;
        }
    }
}
