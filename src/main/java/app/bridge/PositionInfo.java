package app.bridge;

import mediasource.PeriodId;

import playback.Timeline;

/**
 * Where playback stands: the timeline, the period played and the positions in it.
 */
public final class PositionInfo {
    public final Timeline timeline;
    public final PeriodId periodId;
    public final long positionUs;
    public final long contentPositionUs;

    public PositionInfo(Timeline timeline, PeriodId periodId, long positionUs, long contentPositionUs) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.positionUs = positionUs;
        this.contentPositionUs = contentPositionUs;
    }
}
