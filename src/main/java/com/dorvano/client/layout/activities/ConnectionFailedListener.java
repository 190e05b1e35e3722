/*
 * Handles a Google API client connection failure: it logs the error code and message against the
 * customer activity, then schedules CustomerActivityTask kind 21 on the background executor.
 */
package com.dorvano.client.layout.activities;

import apiclient.GoogleApiConnectionListener;

import apiresult.ConnectionError;

import app.dispatch.Logger2;

import utils.BackgroundExecutor;

import java.lang.ref.WeakReference;

/**
 * Listens for connection failed callbacks from Google API service.
 */

public final class ConnectionFailedListener implements GoogleApiConnectionListener{

    /**
     * Weak reference to the activity.
     */
    public final WeakReference activityRef;

    /**
     * Designated constructor.
     */
    public ConnectionFailedListener(final WeakReference activityRef) {

        this.activityRef = activityRef;
    }

    @Override
    public final void onConnectionFailed(final ConnectionError result) {

        int requestCode = CustomerActivity.REQUEST_CODE;
        final CustomerActivity _this = (CustomerActivity) this.activityRef.get();
        // The activity is held weakly. Once it has been collected, the failure is dropped with no
        // log and no follow-up task.
        if (_this == null) return;

        int currentRequestCode = CustomerActivity.REQUEST_CODE;
        final Object[] args = new Object[2];
        // The code fills the %d slot and the message the %s slot, so this order must match the
        // format string.
        args[0] = result.errorCode;
        args[1] = result.errorMessage;
        Logger2.logFailure(_this, Logger2.format("Google Sign-In API client connection failed. [code = '%d'; message = '%s']", args));
        BackgroundExecutor.execute(new CustomerActivityTask(_this, 21));
    }
}
