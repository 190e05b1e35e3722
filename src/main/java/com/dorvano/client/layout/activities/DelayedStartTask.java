package com.dorvano.client.layout.activities;

import com.dorvano.data.Expert;

import java.lang.ref.WeakReference;

/**
 * Retries ExpertActivity's start after a delay. The activity is held weakly: a destroyed activity
 * is not retried.
 */
public final class DelayedStartTask implements Runnable {

    public final WeakReference<ExpertActivity> activity;
    public final Expert loginInfo;
    public final int kind;

    public DelayedStartTask(final WeakReference<ExpertActivity> activity, final Expert loginInfo, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.loginInfo = loginInfo;
    }

    @Override
    public final void run() {
        final ExpertActivity target = this.activity.get();
        if (target != null) {
            target.runOnUiThread(() -> target.retryStart(this.loginInfo));
        }
    }
}
