package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Runs once the expert session has started after sign-in. Kind 0 opens ExpertActivity on the UI
 * thread.
 */
public final class ExpertSignInCallback implements Blocks.Block {

    public final ExpertSignInActivity activity;
    public final int kind;

    public ExpertSignInCallback(final ExpertSignInActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            default:
                this.activity.runOnUiThread(new ExpertSignInRunnable(this.activity, 5));
        }
    }
}
