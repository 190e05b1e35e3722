package com.dorvano.core.services;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.persistence.PersistenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void push(Intent intent) {
        intent.setAction(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private static Intent chatMessage() {
        Intent intent = new Intent();
        intent.putExtra("type", "chat_message");
        intent.putExtra("companycode", "acme");
        intent.putExtra("companyname", "Acme");
        intent.putExtra("message", "{\"msg\":\"{\\\"type\\\":\\\"Text\\\",\\\"date\\\":\\\"2026-01-01T10:00:00.000Z\\\",\\\"text\\\":\\\"Hello\\\"}\","
                + "\"sender\":\"{\\\"username\\\":\\\"op1\\\",\\\"firstname\\\":\\\"Ann\\\",\\\"lastname\\\":\\\"Lee\\\"}\",\"chatmsgid\":\"m1\"}");
        return intent;
    }

    @Test
    public void chatMessagePushBecomesANotification() {
        push(chatMessage());

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The company, then the sender.
        assertEquals("Acme - Ann Lee", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    // The customer's handler holds the message until the customer is connected (as the sign-in
    // screen reports it), then shows it over the screen in front.
    @Test
    public void chatMessagePushReachesTheCustomerHandler() throws Exception {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        push(chatMessage());
        assertNull(ShadowDialog.getLatestDialog());

        UserStatus.setCustomerConnected(true);
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        assertEquals("Hello", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The company, then the sender.
        assertEquals("Acme\nAnn Lee", shadowOf((AlertDialog) dialog).getTitle().toString());
        UserStatus.setCustomerConnected(false);
        activity.finish();
    }

    // In expert mode the message is read in the expert socket's form and goes to the expert's
    // handler, which shows it at once.
    @Test
    public void chatMessagePushReachesTheExpertHandler() throws Exception {
        PersistenceManager.getSharedInstance().setOperatorModeActive(true);
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        Intent intent = chatMessage();
        intent.putExtra("message", "{\"company_code\":\"acme\",\"msg\":\"{\\\"type\\\":\\\"Text\\\",\\\"date\\\":\\\"2026-01-01T10:00:00.000Z\\\",\\\"text\\\":\\\"Hi expert\\\"}\","
                + "\"sender\":\"{\\\"email\\\":\\\"c@acme.test\\\",\\\"firstname\\\":\\\"Cy\\\",\\\"lastname\\\":\\\"Moe\\\"}\",\"chatmsgid\":\"m2\"}");
        push(intent);

        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        assertEquals("Hi expert", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        PersistenceManager.getSharedInstance().setOperatorModeActive(false);
        activity.finish();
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
