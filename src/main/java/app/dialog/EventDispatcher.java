package app.dialog;

import java.util.concurrent.CopyOnWriteArraySet;

import core.ErrorDisplay;

import dialog.EventCall;

import p4.SessionRef;

import playback.PlayerHandle;

import source.MediaPeriodKey;

/**
 * Collects the events of a player and hands them to its listeners: the queue it tracks, the
 * player, and the last session acquired and error seen.
 */
public final class EventDispatcher {
    public final ErrorDisplay queueTracker = new ErrorDisplay();
    public final PlayerHandle player;
    public final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();
    public SessionRef lastSession;
    public Exception lastError;
    private long eventCount;

    public EventDispatcher(PlayerHandle player) {
        this.player = player;
    }

    public void onSessionAcquired(Integer windowIndex, SessionRef session, int state) {
        lastSession = session;
    }

    public void onError(Integer windowIndex, MediaPeriodKey periodKey, Exception error) {
        lastError = error;
    }

    /**
     * A new batch for the events of this moment.
     */
    public synchronized EventBatch newEventTime() {
        eventCount++;
        return new EventBatch();
    }

    /**
     * Hands the event to each listener.
     */
    public void send(EventBatch batch, int eventFlag, EventCall event) {
        for (Object listener : listeners) {
            event.notifyListener(listener);
        }
    }
}
