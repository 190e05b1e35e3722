/*
 * Forwards each message string as a push token to the network manager of an AppLifecycleManager.
 * The manager is looked up through a weak reference each time a message arrives.
 */
package com.dorvano.core.managers;

import messaging.MessageCallback;
import app.chat.requests.NetworkManager;

import java.lang.ref.WeakReference;

public final class WeakSessionCallback implements MessageCallback {

    final AppLifecycleManager manager;

    final WeakReference managerReference;

    public WeakSessionCallback(AppLifecycleManager appLifecycleManager, WeakReference weakReference) {
        this.manager = appLifecycleManager;
        this.managerReference = weakReference;
    }

    @Override // messaging.MessageCallback
    public final void onMessage(String str) {
        AppLifecycleManager appLifecycleManager = (AppLifecycleManager) this.managerReference.get();
        // If the referenced manager has been garbage collected, the message is dropped without
        // registering anything.
        if (appLifecycleManager != null) {
            appLifecycleManager.getNetworkManager().registerPushToken(str, null);
        }
    }
}
