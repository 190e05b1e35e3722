package com.dorvano.client.dependencies.webrtc;

import java.util.TimerTask;

/**
 * Hands one statistics request of a peer connection to its executor each time the stats timer
 * fires.
 */
public final class StatsTimerTask extends TimerTask {
    public final PeerConnectionClient client;
    public final Runnable task;

    public StatsTimerTask(PeerConnectionClient client, Runnable task) {
        this.client = client;
        this.task = task;
    }

    @Override
    public void run() {
        PeerConnectionClient.getExecutor().execute(task);
    }
}
