/*
 * Broadcast receiver that declines an incoming call from outside the call screen. It rejects the
 * matching live connection. If none exists, it still cancels the notification posted under that
 * call id.
 */
package com.dorvano.core.voip;

import app.dispatch.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public class VoIPCallDeclineReceiver extends BroadcastReceiver {
    private static final String TAG = "VoIPCallDeclineReceiver";

    @Override
    public final void onReceive (Context context, Intent intent) {
        final VoIPConnection call = VoIPService.findConnection(intent);
        if (call != null) {
            call.onReject();
        } else {
            Logger2.error(TAG, "Call to decline not found: canceling its notification.");
            final String id = VoIPService.getCallId(intent);
            if (id != null) {
                // The notification tag is the call id with number 0, the same pair that
                // VoIPService.removeConnection cancels.
                NotificationManagerCompat.from(context).cancel(id, 0);
            }
        }
    }
}
