package app.bridge;

import playback.Timeline;

/**
 * Keeps the latest timeline of one media item of a playlist.
 */
public final class TimelineHolder {
    public Timeline timeline;
}
