package core;

import collect.Mapper;

import playback.PeriodInfo;
import playback.PlayerHandle;

import source.MediaPeriodKey;

/**
 * Tracks the queue of media periods a player plays: the queue, its first and latest period, the one playing and the period the player reports.
 */
public final class ErrorDisplay {
    public Object queue;
    public Object first;
    public Object latest;
    public Object current;
    public Object period;
    public Object state;

    /**
     * The period playing: the first of the queue, when the queue has one.
     */
    public static MediaPeriodKey resolve(PlayerHandle player, Mapper queue, MediaPeriodKey first, PeriodInfo period) {
        if (queue == null || queue.items.isEmpty()) {
            return null;
        }
        return first;
    }

    public void update(Object state) {
        this.state = state;
    }
}
