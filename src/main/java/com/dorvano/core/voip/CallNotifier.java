package com.dorvano.core.voip;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dorvano.client.R;

import app.dispatch.Logger2;

/**
 * Posts the notification of a ringing VoIP call, keyed by the call ID and 0: tapping it opens the
 * call screen full screen, Accept answers and Reject declines the call.
 */
public final class CallNotifier {
    private static final String CHANNEL_ID = "incoming_call";

    private CallNotifier() {
    }

    /**
     * Returns false when notifications may not be posted. A silent notification does not ring
     * again.
     */
    public static boolean post(VoIPService service, VoIPConnection call, boolean silent) {
        if (ContextCompat.checkSelfPermission(service, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Logger2.warning(service, "Call notification not posted: permission not granted.");
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, service.getString(R.string.ringing_notification_incoming_call_action_answer), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent show = PendingIntent.getActivity(service, 0, VoIPService.createCallIntent(service, call.id, null), flags);
        PendingIntent answer = PendingIntent.getActivity(service, 1, VoIPService.createCallIntent(service, call.id, VoIPCallActivity.ACTION_ANSWER), flags);
        Intent declineIntent = new Intent(service, VoIPCallDeclineReceiver.class);
        VoIPService.putCallId(declineIntent, call.id);
        PendingIntent decline = PendingIntent.getBroadcast(service, 0, declineIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(service.getString(R.string.ringing_notification_incoming_call_content_title, service.getString(R.string.app_name)))
                .setContentText(service.getString(R.string.ringing_notification_incoming_expert_call_content_text, call.data.getDisplayName(), call.data.expertEmail))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setSilent(silent)
                .setContentIntent(show)
                .setFullScreenIntent(show, true)
                .addAction(R.drawable.notification_icon, service.getString(R.string.voip_button_reject), decline)
                .addAction(R.drawable.notification_icon, service.getString(R.string.voip_button_accept), answer);
        NotificationManagerCompat.from(service).notify(call.id, 0, builder.build());
        return true;
    }
}
