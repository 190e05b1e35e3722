/*
 * Events from MeetingSession and MeetingFailureBlock; sessions hold the listener weakly.
 */
package com.dorvano.assistance;

public interface MeetingListener {

    void onMeetingIdReceived(String id);

    void onStopped();

    void onStartFailed();

    void onStopFailed();

    void onError(Throwable error);

}
