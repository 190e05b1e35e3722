/*
 * Shows a short toast for an ExpertChatChannelInfoFragment: action 0 reports a failed kick, and
 * any other value a failed admin toggle; the text is fixed in code rather than taken from a string
 * resource.
 */
package com.dorvano.client.layout.fragments.expert;

import android.widget.Toast;

public final class ModerationFailureToast implements Runnable {

    public final int action;

    public final ExpertChatChannelInfoFragment target;

    public ModerationFailureToast(ExpertChatChannelInfoFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                Toast.makeText(target.t(), "Kick failed.", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                Toast.makeText(target.t(), "Toggle admin failed.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

}
