package com.dorvano.client.layout.activities;

import com.dorvano.data.Expert;

import java.lang.ref.WeakReference;

/**
 * Tries the expert login again once the network issues may be over. Nothing happens once the
 * sign-in screen is gone.
 */
public final class RetryLoginRunnable implements Runnable {
    public final WeakReference<ExpertSignInActivity> activity;
    public final Expert operator;
    public final int kind;

    public RetryLoginRunnable(WeakReference<ExpertSignInActivity> activity, Expert operator, int kind) {
        this.activity = activity;
        this.operator = operator;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ExpertSignInActivity activity = this.activity.get();
        if (activity != null) {
            activity.attemptLogin(this.operator);
        }
    }
}
