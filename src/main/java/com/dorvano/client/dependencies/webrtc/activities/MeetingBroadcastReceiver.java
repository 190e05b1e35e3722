/*
 * Receives broadcasts for a call while the activity behind the weak reference is still alive. It
 * pulls a ChatRoomMessage from the SOURCE_MESSAGE extra and passes it to Utilities.ifLet with a
 * type-9 LocationCallback, which reads the TITLE extra and shows the message through
 * AssistanceTaskRunnable.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import intents.IntentExtractor;

public final class MeetingBroadcastReceiver extends BroadcastReceiver {

    final CallActivity activity;
    final WeakReference activityRef;

    public MeetingBroadcastReceiver(CallActivity callActivity, WeakReference weakReference) {
        this.activity = callActivity;
        this.activityRef = weakReference;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The activity is read through the weak reference, so it can be collected, and broadcasts
        // that arrive after that are ignored.
        CallActivity activity = (CallActivity) this.activityRef.get();
        if (activity != null) {
            Utilities.ifLet(IntentExtractor.getParcelable(intent, "SOURCE_MESSAGE", ChatRoomMessage.class), new LocationCallback(intent, 9, activity), null);
        }
    }
}
