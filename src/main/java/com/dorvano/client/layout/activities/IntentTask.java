package com.dorvano.client.layout.activities;

import android.content.Intent;

/**
 * Starts the customer's assistance screen from its prepared intent once the voice input has been
 * updated (PermissionTask kind 7); the result comes back to onActivityResult under
 * ASSISTANCE_REQUEST_CODE.
 */
public final class IntentTask implements Runnable {

    public final CustomerActivity activity;
    public final Intent intent;
    public final int kind;

    public IntentTask(CustomerActivity activity, Intent intent, int kind) {
        this.activity = activity;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.startActivityForResult(intent, CustomerActivity.ASSISTANCE_REQUEST_CODE);
    }
}
