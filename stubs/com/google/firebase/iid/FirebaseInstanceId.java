/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, which
 * no registry serves). Only the members the app calls. There are no Google servers here: the
 * instance id and its push token are made on first use and kept for the life of the process.
 */
package com.google.firebase.iid;

import android.util.Base64;

import java.security.SecureRandom;

/** The app instance's id and its push token. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final SecureRandom random = new SecureRandom();
    private String id;
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getId() {
        if (id == null) {
            byte[] bytes = new byte[8];
            random.nextBytes(bytes);
            // An instance id starts with the bits 0111, as the SDK's do.
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 11);
        }
        return id;
    }

    /** The push token, made on first call. */
    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[105];
            random.nextBytes(bytes);
            token = getId() + ":APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return token;
    }
}
