/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance
 * ID, which no registry serves). Only the members the app calls. The service is told of a token
 * refresh by the intent the SDK sends for it (action com.google.firebase.INSTANCE_ID_EVENT).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of a service told when the push token changes. */
public class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
