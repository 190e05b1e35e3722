/*
 * Receives the broadcasts sent by the ringing notification's ignore action and by its timeout
 * alarm, and routes each one by its action to RingingNotifications.
 */
package com.dorvano.core.notifications;

import app.dispatch.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles ringing notification / alert intents.
 */
public class RingingNotifications$Receiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // A reject removes the ringing notification and its pending timeout alarm. A timeout also
        // posts a missed call. Any other action is dropped.
        if (RingingNotifications.getRejectAction().equals(action)) {
            Logger2.info("RingingNotifications", "Incoming call ignored.");
            RingingNotifications.cancelIncomingCall(context);

        } else {
            if (RingingNotifications.getTimeoutAction().equals(action)) {
                RingingNotifications.onCallTimedOut(context, intent);
            }
        }
    }

}
