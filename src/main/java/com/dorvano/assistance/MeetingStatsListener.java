/*
 * Receives WebRTC signaling changes, stats reports and meeting lifecycle events. Only
 * onSignalingChange and onMeetingEnded must be implemented; the other methods do nothing by
 * default.
 */
package com.dorvano.assistance;

import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.StatsReport;

public interface MeetingStatsListener {

    void onSignalingChange(PeerConnection.SignalingState state);

    void onMeetingEnded();

    default void onLegacyStats(StatsReport[] reports) { }

    default void onStatsReport(RTCStatsReport report) { }

    /**
     * The default null means the listener supplies no session JSON.
     */
    default JSONObject getSessionJson() { return null; }

    default void onMeetingReset() { }
    default void onPeerConnected() { }
    default void remoteExpertLostConnection() { }

}
