package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.dependencies.webrtc.AssistanceContext;

/**
 * Runs on the UI thread after the camera of a meeting changed (kind 0): the screen updates and
 * tells the peer about its torch again.
 */
public final class ArToggleRunnable implements Runnable {
    public final WebRtcMeetingActivity activity;
    public final AssistanceContext client;
    public final boolean success;
    public final int kind;

    public ArToggleRunnable(WebRtcMeetingActivity activity, AssistanceContext client, boolean success, int kind) {
        this.activity = activity;
        this.client = client;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public void run() {
        WebRtcMeetingActivity.notifyCameraChanged(activity, client, success);
    }
}
