/*
 * Receives push messages and token refreshes as the app's Firebase messaging service. Each message
 * is logged and handed to BackgroundExecutor, so no further work happens in the callback. A new
 * token is wrapped in a ChatActionBlock and sent to every registered observer. The observers sit
 * in a static set that dispatches on the main queue and is shared by all instances of the service.
 */
package com.dorvano.core.services;

import app.dispatch.LogTagged;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.dorvano.core.managers.WeakSessionCallback;
import com.dorvano.persistence.ChatActionBlock;
import com.google.firebase.messaging.RemoteMessage;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.utilities.Observers;

import utils.BackgroundExecutor;

import java.util.Locale;

import messaging.MessageCallback;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService implements LogTagged {

    public static final int noFlags = 0;


    private final static String tag = FirebaseMessagingService.class.getSimpleName();
    private final static String expertType = "expert";
    /**
     * The set is static, so registrations are not tied to one service instance, and its callbacks
     * run on the main operation queue.
     */
    private static final Observers<MessageCallback> observers = new Observers<>(OperationQueue.getMainQueue());
    private final LogTagSupplier logger = new LogTagSupplier(tag);

    public FirebaseMessagingService() {
        Logger2.trace(logger, "Allocated.");
    }

    // API: observers (dynamic)

    public static void registerObserver(WeakSessionCallback observer) {
        observers.addObserver(observer);
    }

    public static void unregisterObserver(MessageCallback observer) {
        observers.removeObserver(observer);
    }

    /**
     * This method is called when a new push notification is received.
     *
     * @param message The push notification (message) data.
     */
    @Override
    final public void onMessageReceived(RemoteMessage message) {
        int level = Logger2.level;
        Logger2.debug(this, String.format(
                Locale.US, "New message received. [message = '%s']", message
        ));

        // Message handling leaves the service callback here. Logging is the only work done before
        // the callback returns.
        BackgroundExecutor.execute(
                new org.wonday.pdf.a_2(this, 27, message), true
        );
    }

    @Override
    final public void onNewToken(String token) {
        int level = Logger2.level;
        Logger2.debug(this, String.format(
                Locale.US, "New token. [token = '%s']", token
        ));

        // Every observer currently registered receives the new token.
        observers.notifyObservers(new ChatActionBlock(token, 19), true);
    }

    @Override
    public final void finalize() throws Throwable {
        Logger2.trace(this, "Finalized.");
        super.finalize();
    }

    @Override
    final public LogTagSupplier getLogTag() {
        return logger;
    }
}
