package com.dorvano.client.dependencies.webrtc.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears ACTION_HEADSET_PLUG: records whether a wired headset is plugged in ("state" 1) and lets
 * the router pick the device again.
 */
public final class HeadsetPlugReceiver extends BroadcastReceiver {
    private final AudioRouter router;

    public HeadsetPlugReceiver(AudioRouter router) {
        this.router = router;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra("state", 0);
        AudioRouter.setWiredHeadsetConnected(router, state == 1);
        router.updateAudioDeviceState();
    }
}
