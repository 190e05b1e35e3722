package com.dorvano.assistance;

import api.ApiProvider;
import bridge.BridgeRequest;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.chat.requests.ExpertNetworkManager;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

final public class MeetingSession extends AudioComponent {

    /**
     * Mode values for callers; this class does not branch on them.
     */
    public static final int             MODE_START = 0;
    public static final int             MODE_STOP = 1;
    public static final int             MODE_RESTART = 2;


    /**
     * Flags to indicate pending requests.
     */
    boolean                             reconnectRequested;
    /**
     * These flags are read and cleared by the consume methods without taking the session lock.
     */
    boolean                             stopRequested;
    boolean                             paused;


    /**
     * Stores the meeting id received when the meeting starts.
     */
    private String                      meetingId;


    /**
     * The listener who is to receive updates
     * concerning the state of this session.
     */
    WeakReference<MeetingListener>      listener;


    /**
     * The current state of this session.
     */
    protected MeetingState              state;


    /**
     * Indicates whether this session may be restarted once stopped.
     */
    private boolean                     restartable;


    /**
     * Creates a new MeetingSession instance.
     */
    public MeetingSession(CallActivity activity) {
        // Starts in NONE, so the first toggleMeeting call launches a meeting.
        this.state = MeetingState.MEETING_NONE;
        this.listener = Utilities.weakWrapObject(activity);
    }


    /* Handlers */


    public void handleError(Throwable err) {
        Logger2.e(getLogTag(),"Meeting error.");
        // Only a session that is still STARTING falls back to STOPPED. In any other state the
        // state is kept and only logged. The listener is notified in both cases.
        if (state == MeetingState.MEETING_STARTING) {
            setState(MeetingState.MEETING_STOPPED);
        } else {
            Logger2.e(getLogTag(),"Shouldn't be here");
        }
        MeetingListener listener = getListener();
        if (listener != null) {
            listener.onError(err);
        }
    }

    public void onMeetingIdAssigned(String id) {
        // The state becomes OFF_ON here. completeTransition later moves it to STARTED.
        setState(MeetingState.MEETING_TRANSITION_OFF_ON);
        synchronized (this) {
            this.meetingId = id;
        }
        MeetingListener listener = getListener();
        // The listener is called outside the lock and gets the id that was just stored.
        if (listener != null) {
            listener.onMeetingIdReceived(id);
        }
    }

    public void onMeetingStopped() {
        // The state becomes ON_OFF here. completeTransition later moves it to STOPPED.
        setState(MeetingState.MEETING_TRANSITION_ON_OFF);
        synchronized (this) {
            meetingId = null;
        }
        Logger2.i(this,"WEBRTC: Meeting stopped.");
        MeetingListener listener = getListener();
        if (listener != null) {
            listener.onStopped();
        }
    }


    /**
     * Completes a starting/stopping transition.
     */
    public void completeTransition() {
        // This only advances the two transition states. Any other state is logged and left as it
        // is. The state is read without the lock.
        switch (state) {

            case MEETING_TRANSITION_ON_OFF:
                setState(MeetingState.MEETING_STOPPED);
                break;

            case MEETING_TRANSITION_OFF_ON:
                setState(MeetingState.MEETING_STARTED);
                break;

            default:
                Logger2.e(this,"WEBRTC: Invalid meeting state transition");
        }
    }


    /* Accessors */


    /**
     * Sets the state of this Session.
     * 
     * @param state The state of this Session.
     */
    public synchronized void setState(MeetingState state) {
        // Because this method is synchronized, calls from callback threads wait while
        // toggleMeeting holds the lock.
        if (this.state != state) {
            this.state = state;
        }
    }


    /**
     * Flags a pending reconnect request.
     */
    public void requestReconnect() {
        this.reconnectRequested = true;
    }

    /**
     * Flags a pending stop request.
     */
    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Sets whether this specific meeting can be restarted.
     * 
     * @param restartable Whether this specific meeting can
     *                    be stopped and restarted.
     */
    public void setRestartable(boolean restartable) {
        this.restartable = restartable;
    }


    /* Meeting Logic */


    /**
     * Launches a new meeting at the specified bitrate.
     *
     * @param bitrate The desired bitrate.
     */
    public void launchMeeting(int bitrate) {
        // Kind 1 selects the start-failure path of MeetingFailureBlock.
        Blocks.SimpleCompletion requestCallback = new Blocks.SimpleCompletion(
                new MeetingStateTask(this, 1),
                new MeetingFailureBlock(this, 1)
                );
        // This is registered before the request is sent, so the manager's stop and failure helpers
        // act on this session.
        MeetingSessionManager.setCurrentSession(this);

        // The provider must also be an ExpertNetworkManager, or the cast below throws
        // ClassCastException.
        ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
        // The same MeetingIdCallback type serves both the success and failure sides, and both
        // forward to requestCallback.
        Blocks.Completion completion = new Blocks.Completion<>(
                new MeetingIdCallback(this, requestCallback),
                new MeetingIdCallback(this, requestCallback));
        ((ExpertNetworkManager) provider).getExecutor().execute(
                new BridgeRequest(bitrate, completion, 9),
                new ResponseHandler(1, completion)
        );

    }


    /**
     * Starts the meeting if it is not running, or stops it if it is running.
     *
     * @param     bitrate  The desired bitrate.
     * @return  False, if the bitrate is too low to start the meeting.
     * @return  True, otherwise.
     */
    public boolean toggleMeeting(int bitrate) {
        LogTagSupplier tag = getLogTag();

        synchronized (this) {
            // The whole state check runs under the lock, so two concurrent toggles cannot both
            // launch from STOPPED.
            switch (state) {

                case MEETING_NONE:
                case MEETING_STOPPED:
                    // The minimum is inclusive. A bitrate of 249 is rejected and 250 starts.
                    if(bitrate < 250) {
                        Logger2.e(tag,"WEBRTC QUAL: Cannot start meeting at bitrate: " + bitrate);
                        return false;
                    }

                    Logger2.i(tag,"WEBRTC QUAL: Starting meeting at bitrate: " + bitrate);
                    // The request is sent first, and the state becomes STARTING only afterwards,
                    // while the lock is still held.
                    launchMeeting(bitrate);
                    setState(MeetingState.MEETING_STARTING);
                    break;

                case MEETING_STARTED:
                    Logger2.i(tag,"WEBRTC: Stopping meeting");
                    synchronized (this) {
                        meetingId = null;
                    }
                    setState(MeetingState.MEETING_TRANSITION_ON_OFF);
                    Blocks.SimpleCompletion callback = new Blocks.SimpleCompletion(
                            new MeetingStateTask(this, 0),
                            new MeetingFailureBlock(this, 0)
                    );
                    // The stop request is issued after the id is cleared. The state stays ON_OFF
                    // until its outcome, so no toggle launches a new meeting meanwhile. The outcome
                    // reaches MeetingStateTask or MeetingFailureBlock with kind 0.
                    MeetingSessionManager.requestMeetingStop(callback);
                    setState(MeetingState.MEETING_TRANSITION_ON_OFF);
                    break;

                // Transitional and STARTING states do nothing here, yet the method still returns
                // true.
                default:
                    Logger2.w(tag,"Cannot start meeting while in status:"+state);
                    break;
            }
        }

        return true;
    }


    /* Accessors and Predicates */


    @Override
    public String getTagName() {
        return "MeetingHandler";
    }


    /**
     * @return The meeting listener.
     */
    public MeetingListener getListener() {
        return Utilities.unwrapObject(listener);
    }


    /**
     * Gets the state of this Session.
     * 
     * @return The state of this Session.
     */
    public MeetingState getState() {
        return state;
    }


    /**
     * @return Whether this session is ready for restart.
     */
    public boolean isReady() {
        // A fresh session is never ready because restartable defaults to false. A session in NONE
        // is not ready either.
        return state == MeetingState.MEETING_STOPPED && restartable;
    }


    /**
     * @return  True, if the meeting is currently transitioning
     *               states in either direction.
     */
    public boolean isTransitioning() {
        return state == MeetingState.MEETING_TRANSITION_ON_OFF ||
               state == MeetingState.MEETING_TRANSITION_OFF_ON;
    }


    /**
     * Returns and clears the pending reconnect request flag.
     *
     * @return  True, if a reconnect request was pending.
     */
    public boolean consumeReconnectRequest() {
        // This is read-and-clear: a second call returns false until requestReconnect runs again.
        boolean returnValue = reconnectRequested;
        reconnectRequested = false;
        return returnValue;
    }


    /**
     * Returns and clears the pending stop request flag.
     *
     * @return  True, if a stop request was pending.
     */
    public boolean consumeStopRequest() {
        // This is read-and-clear: a second call returns false until requestStop runs again.
        boolean returnValue = stopRequested;
        stopRequested = false;
        return returnValue;
    }


}
