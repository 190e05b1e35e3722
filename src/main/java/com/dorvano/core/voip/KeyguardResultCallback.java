package com.dorvano.core.voip;

import android.app.KeyguardManager;

import app.dispatch.Logger2;

/**
 * Hands the outcome of a keyguard dismissal request to the call screen's callback: only a
 * dismissed keyguard counts as success.
 */
public final class KeyguardResultCallback extends KeyguardManager.KeyguardDismissCallback {
    private final VoIPCallActivity activity;
    private final IncomingCallUiBinder callback;

    public KeyguardResultCallback(VoIPCallActivity activity, IncomingCallUiBinder callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onDismissSucceeded() {
        callback.f(true);
    }

    @Override
    public final void onDismissCancelled() {
        Logger2.info(activity, "Keyguard dismissal cancelled.");
        callback.f(false);
    }

    @Override
    public final void onDismissError() {
        Logger2.warn(activity, "Keyguard dismissal failed.");
        callback.f(false);
    }
}
