package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the toast for a failed channel request: action 2 reports a failed delete, any other value
 * a failed quit.
 */
public final class ChannelFailureToast implements Runnable {
    public final Context context;
    public final int action;

    public ChannelFailureToast(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public final void run() {
        if (this.action == 2) {
            Toast.makeText(this.context, "Failed to delete channel.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, "Failed to quit channel.", Toast.LENGTH_SHORT).show();
        }
    }
}
