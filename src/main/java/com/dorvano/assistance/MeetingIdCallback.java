/*
 * Handles both the success and the failure of the meeting-id request made by
 * MeetingSession.launchMeeting. The session is always updated before the wrapped completion runs.
 */
package com.dorvano.assistance;

import com.jackfelle.jfkit.data.Blocks;

public final class MeetingIdCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final MeetingSession session;
    public final Blocks.SimpleCompletion completion;


    public MeetingIdCallback(MeetingSession session, Blocks.SimpleCompletion completion) {
        super();
        this.session = session;
        this.completion = completion;
    }


    @Override
    public void i(Throwable throwable) {
        session.handleError(throwable);
        completion.executeWithError(throwable, false);
    }

    @Override
    public void a_5(Object obj) {
        // A success stores the id through onMeetingIdAssigned, which moves the state to
        // MEETING_TRANSITION_OFF_ON.
        String id = (String) obj;
        session.onMeetingIdAssigned(id);
        completion.execute(false);
    }

}
