package com.dorvano.assistance;

import com.dorvano.core.managers.OperatorCoreManager;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

/**
 * The meeting of an operator's assistance: it asks the server to start or stop it and follows
 * its status. Starting or stopping a meeting re-establishes the call's connection, so a request
 * marks a transition until the call has reconnected (resetTransition).
 */
public final class MeetingHandler {
    public enum MeetingStatus {
        MEETING_STOPPED,
        MEETING_STARTING,
        MEETING_STARTED,
        MEETING_STOPPING
    }

    /** What the assistance screen hears of its meeting. */
    public interface MeetingInterface {
        void onMeetingError(Throwable t);

        void onMeetingStarted(String meetingID);

        void onMeetingStarting();

        void onMeetingStartingFailed();

        void onMeetingStopping();

        void onMeetingStoppingFailed();

        void onMeetingStopped();

        /** The call reconnects after the signalling closed during a meeting start or stop. */
        void onMeetingTransition();
    }

    /** A meeting starts only at this bitrate (kbit/s) or more. */
    private static final int MIN_BITRATE = 250;

    private final WeakReference<MeetingInterface> listener;
    private MeetingStatus meetingStatus = MeetingStatus.MEETING_STOPPED;
    private String meetingID;
    private boolean meetingTransition;
    private boolean restoreAudioMuting;
    private boolean restoreTorch;
    private boolean restorePhotoSharingCapability;

    public MeetingHandler(MeetingInterface listener) {
        this.listener = new WeakReference<>(listener);
    }

    public synchronized MeetingStatus getMeetingStatus() {
        return meetingStatus;
    }

    public synchronized void setMeetingStatus(MeetingStatus status) {
        meetingStatus = status;
    }

    /** The server started the meeting. */
    public void onMeetingStarted(String meetingID) {
        synchronized (this) {
            this.meetingID = meetingID;
            meetingStatus = MeetingStatus.MEETING_STARTED;
        }
        MeetingInterface listener = this.listener.get();
        if (listener != null) {
            listener.onMeetingStarted(meetingID);
        }
    }

    /** The server stopped the meeting. */
    public void onMeetingStopped() {
        synchronized (this) {
            meetingID = null;
            meetingStatus = MeetingStatus.MEETING_STOPPED;
        }
        MeetingInterface listener = this.listener.get();
        if (listener != null) {
            listener.onMeetingStopped();
        }
    }

    /**
     * Starts a stopped meeting, or stops a started one. A start needs at least 250 kbit/s: below
     * that it returns false. While a start or stop is pending nothing happens.
     */
    public boolean toggleMeeting(int bitrate) {
        MeetingInterface listener = this.listener.get();
        boolean starting;
        synchronized (this) {
            starting = meetingStatus == MeetingStatus.MEETING_STOPPED;
            switch (meetingStatus) {
                case MEETING_STOPPED:
                    if (bitrate < MIN_BITRATE) {
                        return false;
                    }
                    meetingStatus = MeetingStatus.MEETING_STARTING;
                    meetingTransition = true;
                    break;
                case MEETING_STARTED:
                    meetingStatus = MeetingStatus.MEETING_STOPPING;
                    meetingTransition = true;
                    break;
                default:
                    return true;
            }
        }
        if (starting) {
            if (listener != null) {
                listener.onMeetingStarting();
            }
            OperatorCoreManager.getSharedInstance().getNetworkInterface().startAssistanceMeeting(bitrate,
                    new Blocks.Completion<String>(this::onMeetingStarted, this::onStartFailed));
        } else {
            if (listener != null) {
                listener.onMeetingStopping();
            }
            OperatorCoreManager.getSharedInstance().getNetworkInterface().stopAssistanceMeeting(
                    new Blocks.SimpleCompletion(this::onMeetingStopped, this::onStopFailed));
        }
        return true;
    }

    private void onStartFailed(Throwable error) {
        synchronized (this) {
            meetingStatus = MeetingStatus.MEETING_STOPPED;
            meetingTransition = false;
        }
        MeetingInterface listener = this.listener.get();
        if (listener != null) {
            listener.onMeetingError(error);
            listener.onMeetingStartingFailed();
        }
    }

    private void onStopFailed(Throwable error) {
        synchronized (this) {
            meetingStatus = MeetingStatus.MEETING_STARTED;
            meetingTransition = false;
        }
        MeetingInterface listener = this.listener.get();
        if (listener != null) {
            listener.onMeetingError(error);
            listener.onMeetingStoppingFailed();
        }
    }

    public synchronized boolean isMeetingTransition() {
        return meetingTransition;
    }

    public synchronized void resetTransition() {
        meetingTransition = false;
    }

    public synchronized void setNeedsRestoreAudioMuting() {
        restoreAudioMuting = true;
    }

    /** Whether the microphone was muted before the meeting's reconnection; asking clears it. */
    public synchronized boolean needsRestoreAudioMuting() {
        boolean restore = restoreAudioMuting;
        restoreAudioMuting = false;
        return restore;
    }

    public synchronized void setNeedsRestoreTorch() {
        restoreTorch = true;
    }

    /** Whether the torch was on before the meeting's reconnection; asking clears it. */
    public synchronized boolean needsRestoreTorch() {
        boolean restore = restoreTorch;
        restoreTorch = false;
        return restore;
    }

    public synchronized boolean getPhotoSharingCapabilityNeedsRestore() {
        return restorePhotoSharingCapability;
    }

    public synchronized void setPhotoSharingCapabilityNeedsRestore(boolean restore) {
        restorePhotoSharingCapability = restore;
    }
}
