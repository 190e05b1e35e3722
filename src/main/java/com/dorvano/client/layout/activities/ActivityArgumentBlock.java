package com.dorvano.client.layout.activities;

import android.content.Intent;

import com.dorvano.core.utilities.UserStatus;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.Logger2;

/**
 * ExpertActivity's callbacks that carry one argument. Kind 11 is the failure of the login that
 * restarts the assistance flow: the activity finishes so that the sign-in screen takes over again.
 * Kind 12 is the answer to the assistance permissions: when granted, the prepared intent is started.
 */
public final class ActivityArgumentBlock implements Blocks.FailureBlock, Blocks.BlockWithBoolean {

    public final ExpertActivity activity;
    public final Object argument;
    public final int kind;

    public ActivityArgumentBlock(final ExpertActivity activity, final Object argument, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void i(final Throwable error) {
        Logger2.error(this.activity, "Failed to sign in expert.");
        UserStatus.setExpertConnecting(false);
        this.activity.runOnUiThread(new ExpertActivityTask(this.activity, 3));
    }

    @Override
    public final void f(final boolean granted) {
        if (granted) {
            this.activity.startActivity((Intent) this.argument);
        } else {
            Logger2.error(this.activity, "Assistance permissions not granted.");
        }
    }
}
