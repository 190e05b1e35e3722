package com.dorvano.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvano.core.voip.VoIPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void push(Intent intent) {
        intent.setAction(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chatMessagePushBecomesANotification() {
        Intent intent = new Intent();
        intent.putExtra("type", "chat_message");
        intent.putExtra("companycode", "acme");
        intent.putExtra("companyname", "Acme");
        intent.putExtra("message", "{\"msg\":\"{\\\"type\\\":\\\"Text\\\",\\\"date\\\":\\\"2026-01-01T10:00:00.000Z\\\",\\\"text\\\":\\\"Hello\\\"}\","
                + "\"sender\":\"{\\\"username\\\":\\\"op1\\\",\\\"firstname\\\":\\\"Ann\\\",\\\"lastname\\\":\\\"Lee\\\"}\",\"chatmsgid\":\"m1\"}");

        push(intent);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Acme"));
    }

    @Test
    public void pushWithoutMessageIsIgnored() {
        Intent intent = new Intent();
        intent.putExtra("type", "expert_call");
        intent.putExtra("call", "{}");

        push(intent);

        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertFalse(VoIPService.hasActiveCall());
    }
}
