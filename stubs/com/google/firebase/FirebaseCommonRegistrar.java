/*
 * Stand-in for Firebase's com.google.firebase.FirebaseCommonRegistrar (firebase-common, which no
 * registry serves). Only what the app's code calls.
 */
package com.google.firebase;

/** Registers Firebase's common components. */
public class FirebaseCommonRegistrar {
    /** A value safe for a user-agent entry: spaces and slashes become underscores. */
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
