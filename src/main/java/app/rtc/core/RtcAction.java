/*
 * Runs one RtcClient operation chosen by actionType: 0 runs the finished block, 1 schedules a
 * candidate flush on the client's executor, and any other value flushes pending ICE candidates
 * right away.
 */
package app.rtc.core;

public final class RtcAction implements Runnable {
    public final int actionType;
    public final RtcClient client;

    public RtcAction(RtcClient rtcClient, int actionType) {
        this.actionType = actionType;
        this.client = rtcClient;
    }

    @Override
    public final void run() {
        switch (actionType) {
            case 0:
                RtcClient.runFinished(client);
                return;
            case 1:
                RtcClient.queueCandidateFlush(client);
                return;
            default:
                RtcClient.flushCandidates(client);
        }
    }
}
