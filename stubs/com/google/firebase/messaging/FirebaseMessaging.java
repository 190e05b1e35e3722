/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud
 * Messaging, which no registry serves), in the minified form the app's code calls: the shared
 * token store k, the executor f that token fetches run on, and a(), the blocking token fetch.
 * There are no Google servers: the token is the instance's push token, made on first use and
 * kept in the store under the app's scope.
 */
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.firebase.DefaultApp;
import app.store.TokenStore;

public class FirebaseMessaging {
    /** The token store shared by all instances, made with the first one. */
    public static TokenStore k;
    private static FirebaseMessaging instance;

    /** Runs token fetches, one at a time. */
    public final Executor f = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
        thread.setDaemon(true);
        return thread;
    });
    final DefaultApp app;

    private FirebaseMessaging(DefaultApp app) {
        this.app = app;
        if (k == null) {
            k = new TokenStore();
        }
    }

    public static synchronized FirebaseMessaging getInstance(DefaultApp app) {
        if (instance == null) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /** Fetches the push token, blocking: the stored one, else a new one that is then stored. */
    public String a() throws IOException {
        String scope = app.getName();
        String token = k.getToken(scope);
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
            k.saveToken(scope, token);
        }
        return token;
    }
}
