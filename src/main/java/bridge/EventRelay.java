package bridge;

import app.dialog.EventDispatcher;

/**
 * Relays the events of a media source to the player's dispatcher.
 */
public final class EventRelay {
    public final EventDispatcher dispatcher;

    public EventRelay(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
