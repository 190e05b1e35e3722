package com.dorvano.assistance;

/**
 * Represents the state of the current Meeting.
 */
public enum MeetingState {

    /**
     * No meeting exists.
     */
    MEETING_NONE,

    /**
     * A meeting is currently running.
     */
    MEETING_STARTED,

    /**
     * A meeting is about to start.
     */
    MEETING_STARTING,

    /**
     * A meeting has been stopped.
     */
    MEETING_STOPPED,

    /**
     * The meeting is switching from off to on.
     */
    MEETING_TRANSITION_OFF_ON,

    /**
     * The meeting is switching from on to off.
     */
    MEETING_TRANSITION_ON_OFF

}
