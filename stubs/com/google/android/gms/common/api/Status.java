// Stands in for Play services (com.google.android.gms.common.api.Status, not served): the outcome
// of a call to a Play service: its code, message, the intent that resolves it and the connection
// error behind it.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

import playservices.ConnectionError;

public final class Status {
    public final int statusCode;
    public final String statusMessage;
    public final PendingIntent pendingIntent;
    public final ConnectionError connectionResult;

    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent, ConnectionError connectionResult) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.pendingIntent = pendingIntent;
        this.connectionResult = connectionResult;
    }
}
