/*
 * Block that logs a meeting start or stop message against the owner's current listener, chosen by
 * the action code given at construction.
 */
package com.dorvano.assistance;

import app.dispatch.Logger2;

import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.jackfelle.jfkit.data.Blocks;

public final class MeetingStateTask implements Blocks.Block {
    public final int action;
    public final MeetingSession owner;

    public MeetingStateTask(MeetingSession owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void b() {
        // Action 0 logs stopping and any other value logs starting; nothing is logged without a
        // listener, and the listener must be a CallActivity for the cast.
        switch (action) {
            case 0:
                MeetingListener listener = owner.getListener();
                if (listener != null) {
                    Logger2.log((CallActivity) listener, "Meeting stopping.");
                }
                break;
            default:
                listener = owner.getListener();
                if (listener != null) {
                    Logger2.log((CallActivity) listener, "Meeting starting ...");
                }
        }
    }
}
