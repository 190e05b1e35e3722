/*
 * Stand-in for Firebase's com.google.firebase.crashlytics.FirebaseCrashlytics (Crashlytics, which
 * no registry serves). Only the members the app calls. Nothing is sent anywhere: the setting is
 * kept as the SDK keeps it.
 */
package com.google.firebase.crashlytics;

/** Crash reporting. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
