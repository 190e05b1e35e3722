/*
 * Runnable that performs one UI action on an ExpertActivity, picked by the action code passed in:
 * toggling the sidebar, one of two install-related static helpers, finishing with RESULT_OK, a
 * long connection-in-progress toast, or an error dialog about host validation.
 */
package com.dorvano.client.layout.activities;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.R;

public final class ExpertActivityTask implements Runnable {

    // region Members

    public final int action;

    public final ExpertActivity activity;

    // endregion Members

    // region Constructors

    public ExpertActivityTask(ExpertActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    // endregion Constructors

    // region Overrides

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                activity.toggleSidebar();
                break;
            case 1:
                ExpertActivity.warnInstallTimeout(activity);
                break;
            case 2:
                ExpertActivity.runPendingInstallAction(activity);
                break;
            case 3:
                // The result is set before finish so the caller receives RESULT_OK when the
                // activity closes.
                activity.setResult(android.app.Activity.RESULT_OK);
                activity.finish();
                break;
            case 4:
                Toast.makeText(activity, R.string.connection_in_progress, Toast.LENGTH_LONG).show();
                break;
            case 5:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.general_error);
                builder.setMessage(R.string.error_network_server_host_failure_reason_not_validated);
                builder.setPositiveButton(R.string.general_ok, null);

                builder.create().show();
                break;
            // Any code outside 0 to 5, negative ones included, hides the white screen.
            default:
                ExpertActivity.hideWhiteScreen(activity);
                break;
        }
    }

    // endregion Overrides
}
