/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud
 * Messaging, which no registry serves). Handles the intents the SDK delivers to it, as the SDK
 * does: a push (com.google.firebase.MESSAGING_EVENT, or com.google.android.c2dm.intent.RECEIVE,
 * itself or wrapped in the extra "wrapped_intent") becomes a RemoteMessage of its extras for
 * onMessageReceived, a new token (com.google.firebase.messaging.NEW_TOKEN, extra "token") goes to
 * onNewToken, and a "deleted_messages" notice to onDeletedMessages. The handling runs in
 * onStartCommand.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        Intent wrapped = intent.getParcelableExtra("wrapped_intent");
        if (wrapped != null) {
            intent = wrapped;
        }
        String action = intent.getAction();
        if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_RECEIVE.equals(action) || ACTION_MESSAGING_EVENT.equals(action)) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String type = extras.getString("message_type");
            if (type == null || "gcm".equals(type)) {
                onMessageReceived(new RemoteMessage(extras));
            } else if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
