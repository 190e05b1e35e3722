package app.dialog;

import android.media.metrics.PlaybackSession;

/**
 * Reports the events of one playback to the platform's media metrics session.
 */
public final class PlaybackReporter {
    public final PlaybackSession metricsManager;

    public PlaybackReporter(PlaybackSession metricsManager) {
        this.metricsManager = metricsManager;
    }
}
