package com.dorvano.assistance;

/**
 * Keeps the meeting of the running assistance across the screens that show it: when a screen
 * comes back while its meeting runs, the meeting is taken up again (autostart).
 */
public final class MeetingHolder {
    private static MeetingHandler meetingHandler;

    private MeetingHolder() {
    }

    public static synchronized void setMeetingHandler(MeetingHandler handler) {
        meetingHandler = handler;
    }

    /** A held meeting that runs is started again by the screen that takes it up. */
    public static synchronized boolean isMeetingAutostart() {
        return meetingHandler != null && meetingHandler.getMeetingStatus() == MeetingHandler.MeetingStatus.MEETING_STARTED;
    }
}
