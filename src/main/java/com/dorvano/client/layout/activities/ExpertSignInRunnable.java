/*
 * Performs one step of the expert sign-in screen on the activity it holds, with kind choosing the
 * step. Kinds 0 and 3 lock and unlock the sign-in form, 1 warns about the password, 2 closes the
 * screen and 4 refreshes connectivity UI. Kind 5, kind 6 and all others defer to static helpers on
 * the activity.
 */
package com.dorvano.client.layout.activities;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;

/**
 * Designated class to support {@link ExpertSignInActivity}
 * by isolating {@link Runnable} inner classes.
 */

public final class ExpertSignInRunnable implements Runnable {

    /**
     * Activity.
     */
    public final ExpertSignInActivity activity;

    /**
     * Discriminator.
     */
    public final int kind;

    /**
     * Designated constructor.
     */
    public ExpertSignInRunnable(final ExpertSignInActivity activity, final int kind) {

        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {

        final ExpertSignInActivity _this = this.activity;

        switch (this.kind) {

            // Kind 0 disables both the fields and the sign-in button. Kind 3 turns both back on,
            // as the sign-in failure branch of PermissionTask requests.
            case 0: {
                String tag = ExpertSignInActivity.TAG;
                final ExpertSignInFragment fragment = _this.getPresenter().signIn.get();
                fragment.setInputEnabled(false);
                fragment.setSignInEnabled(false);
                break;
            }
            case 1: {
                String tag = ExpertSignInActivity.TAG;
                final AlertDialog.Builder builder = new AlertDialog.Builder(_this);
                builder.setTitle(R.string.email_alert_title);
                builder.setMessage(R.string.email_alert_message_password);
                // With a null listener the OK button only dismisses the alert, and focus then
                // moves to the password field.
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                _this.getPresenter().signIn.get().focusPasswordField();
                break;
            }
            case 2: {
                String tag = ExpertSignInActivity.TAG;
                // -1 is Activity.RESULT_OK, and it is reported to the caller before the activity
                // finishes.
                _this.setResult(-1);
                _this.finish();
                break;
            }
            case 3: {
                String tag = ExpertSignInActivity.TAG;
                final ExpertSignInFragment fragment = _this.getPresenter().signIn.get();
                fragment.setSignInEnabled(true);
                fragment.setInputEnabled(true);
                break;
            }
            case 4: {
                String tag = ExpertSignInActivity.TAG;
                _this.refreshConnectivityUi();
                break;
            }
            case 5: {
                ExpertSignInActivity.openExpertActivity(_this);
                break;
            }
            case 6: {
                ExpertSignInActivity.onInstallIntentTimeout(_this);
                break;
            }
            // Every kind from 7 up, and every negative kind, runs the pending install action.
            default: {
                ExpertSignInActivity.runPendingInstallAction(_this);
            }
        }
    }
}
