/*
 * Runs one of two WebRtcMeetingActivity actions: id 0 handles a remote hang-up, and any other id
 * applies flag as the presenter's mute state.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.dispatch.Logger2;

public final class HangUpRunnable implements Runnable {

    public final int taskId;
    public final WebRtcMeetingActivity activity;
    public final boolean flag;

    public HangUpRunnable(WebRtcMeetingActivity activity, boolean flag, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (taskId) {

            case 0: {
                Logger2.info(activity, "Remote end hung up; dropping PeerConnection");

                boolean peerHungUp = flag;
                // remoteHungUp is only ever set to true here, so a false flag leaves any earlier
                // value. The call ends in both cases.
                if(peerHungUp) {
                    activity.remoteHungUp = true;
                }
                activity.endCall(false);
                break;
            }

            default: {
                boolean muted = flag;
                activity.presenter.setMuted(muted);
            }
        }
    }
}
