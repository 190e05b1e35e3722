package com.dorvano.client.layout.activities;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Blocks;

/**
 * The end of the expert's password recovery request (kind 1): back on the sign-in form, the expert
 * is told that the recovery mail is on its way, or that the request failed.
 */
public final class SignInCompletion implements Blocks.SimpleCompletionBlock {

    public final ExpertSignInActivity activity;
    public final int kind;

    public SignInCompletion(ExpertSignInActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void g(Throwable error, boolean succeeded) {
        final ExpertSignInActivity activity = this.activity;
        activity.runOnUiThread(() -> {
            activity.fragmentStack.popTopFragment();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (error == null) {
                builder.setTitle(R.string.password_recovery_sent_title);
                builder.setMessage(R.string.password_recovery_sent_text);
            } else {
                builder.setTitle(R.string.error_general_description);
            }
            builder.setPositiveButton(R.string.general_ok, null);
            builder.create().show();
        });
    }
}
