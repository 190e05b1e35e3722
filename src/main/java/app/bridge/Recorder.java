package app.bridge;

import playback.PlayerHandle;

/**
 * Records what a player plays.
 */
public final class Recorder {
    public final PlayerHandle player;

    public Recorder(PlayerHandle player) {
        this.player = player;
    }
}
