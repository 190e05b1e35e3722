package com.dorvano.client.dependencies.webrtc.activities;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * Ends a meeting because of an error (kind 0): the message is shown and the meeting is left at
 * once.
 */
public final class ExitRunnable implements Runnable {
    public final int kind;
    public final CallActivity activity;
    public final String message;

    public ExitRunnable(int kind, CallActivity activity, String message) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        activity.exitAssistance(true);
    }
}
