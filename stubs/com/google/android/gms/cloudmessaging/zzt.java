/*
 * Stand-in for Play services' com.google.android.gms.cloudmessaging.zzt (play-services-cloud-
 * messaging, which the registry refuses). Only what the app's code calls: the failure of a
 * messenger request.
 */
package com.google.android.gms.cloudmessaging;

/** A messenger request failed. */
public class zzt extends Exception {
    public zzt(String message, Throwable cause) {
        super(message, cause);
    }
}
