package com.dorvano.client.layout.activities;

import com.dorvano.data.Expert;

/**
 * Tries ExpertActivity's sign-in again after the socket could not be opened. The restart runs on
 * the UI thread and is skipped while another one is already scheduled.
 */
public final class ExpertReconnectTask implements Runnable {

    public final ExpertActivity activity;
    public final Expert expert;
    public final int kind;

    public ExpertReconnectTask(final ExpertActivity activity, final Expert expert, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.expert = expert;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(() -> ExpertActivity.scheduleRestart(this.activity, this.expert));
    }
}
