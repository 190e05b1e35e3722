/*
 * Sends a local session description through RtcClient: actionType 0 posts it as an answer and any
 * other value as an offer. RtcClient queues this runnable on its looper executor, so sending
 * happens there.
 */
package app.rtc.core;

import org.webrtc.SessionDescription;

public final class SessionDescriptionAction implements Runnable {
    public final int actionType;
    public final RtcClient client;
    public final SessionDescription description;

    public SessionDescriptionAction(RtcClient rtcClient, SessionDescription sessionDescription, int actionType) {
        this.actionType = actionType;
        this.client = rtcClient;
        this.description = sessionDescription;
    }

    @Override
    public final void run() {
        switch (actionType) {
            case 0:
                RtcClient.postAnswerMessage(client, description);
                return;
            default:
                RtcClient.postOfferMessage(client, description);
        }
    }
}
