/*
 * Reacts to a failed meeting stop (kind 0) or a failed start (any other kind).
 * MeetingSession.toggleMeeting passes 0 and launchMeeting passes 1. Each branch logs, resets the
 * state so toggleMeeting can act again, and notifies the listener if it is still referenced.
 */
package com.dorvano.assistance;

import app.dispatch.Logger2;
import com.jackfelle.jfkit.data.Blocks;

public final class MeetingFailureBlock implements Blocks.FailureBlock {

    public final int                    kind;
    public final MeetingSession         session;


    public MeetingFailureBlock(MeetingSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void i(Throwable e) {
        switch (kind) {
            case 0:
                // Locks the same monitor that setState and toggleMeeting use, so a toggle cannot
                // run between the state reset and the listener call.
                synchronized (session) {
                    Logger2.e(session, "Failed to stop Meeting session.");
                    // The meeting still runs, so toggleMeeting may stop it again.
                    session.setState(MeetingState.MEETING_STARTED);
                    MeetingListener listener = session.getListener();
                    if (listener != null) {
                        listener.onStopFailed();
                    }
                }
                break;
            default:
                synchronized (session) {
                    Logger2.e(session, "Failed to start Meeting session.");
                    // A failed start resets the state to STOPPED so toggleMeeting can launch
                    // again.
                    session.setState(MeetingState.MEETING_STOPPED);
                    MeetingListener listener = session.getListener();
                    if (listener != null) {
                        listener.onStartFailed();
                    }
                }
                break;
        }
    }

}
