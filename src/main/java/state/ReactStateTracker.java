package state;

import app.dispatch.Logger2;

/**
 * Remembers the last lifecycle state that the React context was moved to.
 */
public final class ReactStateTracker {
    private String state;

    public synchronized void enterState(String state) {
        this.state = state;
        Logger2.debug(this, "Entering state: " + state);
    }

    public synchronized String getState() {
        return this.state;
    }
}
