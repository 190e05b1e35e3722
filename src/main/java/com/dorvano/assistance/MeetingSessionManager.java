/*
 * Keeps the single current meeting session in static state and carries out the meeting-stop
 * request for it. launchMeeting registers the session through setCurrentSession.
 * requestMeetingStop has the executor run CompletionCallback code 14, which sends the stop socket
 * command. A successful reply reaches stopCurrentMeeting through ActionBlock kind 0, and a failure
 * reaches failStopMeeting through CompletionCallback code 0. Both update the current session first
 * and then finish the caller's completion.
 */
package com.dorvano.assistance;

import api.ApiProvider;
import app.chat.requests.ExpertNetworkManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Static helpers managing the current meeting session.
 */
public abstract class MeetingSessionManager extends AudioComponent {

    /**
     * Replaced by each launchMeeting call; only one session is tracked at a time.
     */
    private static MeetingSession                           currentSession;
    private static boolean                                  active;


    public static void stopCurrentMeeting(Blocks.SimpleCompletion completion) {
        // With no current session, the state update is skipped but the caller's completion still
        // succeeds.
        if (currentSession != null) {
            currentSession.onMeetingStopped();
        }
        completion.execute(false);
    }

    public static void failStopMeeting(Blocks.SimpleCompletion completion, Throwable err) {
        if (currentSession != null) {
            currentSession.handleError(err);
        }
        completion.executeWithError(err, false);
    }


    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized void setCurrentSession(MeetingSession session) {
        currentSession = session;
    }

    public static void requestMeetingStop(Blocks.SimpleCompletion completion) {
        ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
        // The success and failure blocks both wrap the caller's completion, so the session is
        // updated before that completion runs.
        Blocks.SimpleCompletion stopCompletion = new Blocks.SimpleCompletion(new ActionBlock(0, completion), new CompletionCallback(completion, 0));
        ((ExpertNetworkManager) provider).getExecutor().execute(new CompletionCallback(stopCompletion, 14), new SessionCallback(stopCompletion, 1));
    }

}
