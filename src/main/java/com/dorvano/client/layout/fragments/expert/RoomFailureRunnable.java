/*
 * Runnable with two uses for ExpertChatRoomsFragment, picked by constructor. The three-argument
 * form logs a failed chat message download and may show a toast. The two-argument form clears the
 * activity's blank screen. Both touch the UI only when fragment.N() is true.
 */
package com.dorvano.client.layout.fragments.expert;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dispatch.Logger2;
import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;

public final class RoomFailureRunnable implements Runnable {

    public final ExpertChatRoomsFragment fragment;
    public final ExpertActivity activity;
    public final int kind;

    public RoomFailureRunnable(final ExpertChatRoomsFragment chatRoomsFragment, final Throwable e, final ExpertActivity activity) {
        super();
        this.kind = 0;
        this.fragment = chatRoomsFragment;
        this.activity = activity;
    }

    public RoomFailureRunnable(final ExpertChatRoomsFragment chatRoomsFragment, final ExpertActivity activity) {
        super();
        this.kind = 1;
        this.fragment = chatRoomsFragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final ExpertChatRoomsFragment fragment = this.fragment;
                final ExpertActivity activity = this.activity;
                Logger2.error(fragment, "Failed to download chat messages.");
                // The error is always logged; the toast appears only when N() is true.
                if (fragment.N()) {
                    String message = fragment.getString(R.string.operator_user_chat_summary_download_failed);
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity, message, 1).show();
                }
                return;
            }
            default: {
                final ExpertChatRoomsFragment fragment = this.fragment;
                final ExpertActivity activity2 = this.activity;
                // The blank screen is cleared only when N() is true; otherwise it stays.
                final boolean accepted = fragment.N();
                if (accepted) {
                    activity2.clearBlankScreen();
                }
                return;
            }
        }
    }

}
