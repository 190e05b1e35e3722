package app.bridge;

import playback.Timeline;

/**
 * The timeline of a playlist: the timelines of its items, one after another.
 */
public final class TimelineSnapshot extends Timeline {
    public final Timeline[] timelines;

    public TimelineSnapshot(Timeline... timelines) {
        this.timelines = timelines;
        for (Timeline timeline : timelines) {
            periodDurationsUs.putAll(timeline.periodDurationsUs);
        }
    }
}
