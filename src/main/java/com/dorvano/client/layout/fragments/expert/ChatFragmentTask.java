/*
 * Runs one of three deferred steps on an ExpertChatRoomFragment, picked by action. Action 0 loads
 * its chat messages, and 1 pops the top fragment from the hosting ExpertActivity's fragment stack.
 * Any other value shows a long download-failed toast, but only when target.M() is true.
 */
package com.dorvano.client.layout.fragments.expert;

import android.widget.Toast;

import com.dorvano.client.R;

import com.dorvano.client.layout.activities.ExpertActivity;
import com.jackfelle.jfkit.utilities.Utilities;

public final class ChatFragmentTask implements Runnable {

    public final int action;

    public final ExpertChatRoomFragment target;

    public ChatFragmentTask(ExpertChatRoomFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        ExpertChatRoomFragment target = this.target;
        switch (action) {
            case 0: {
                target.loadChatMessages();
                return;
            }
            case 1: {
                // The value from p() is used only if it casts to ExpertActivity; otherwise nothing
                // is popped.
                ExpertActivity host = Utilities.castOrNull(ExpertActivity.class, target.p());
                if (host != null) {
                    host.fragmentStack.popTopFragment();
                }
                return;
            }
            default: {
                if (target.M()) {
                    Toast.makeText(target.t(), R.string.operator_user_chat_download_failed, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
