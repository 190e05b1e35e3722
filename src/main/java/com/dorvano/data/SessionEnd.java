package com.dorvano.data;

/**
 * A customer removed from the queue by the server. exitOnly tells that the customer only leaves
 * the queue; reason is null when the server gave none the app knows.
 */
public final class SessionEnd {

    public final boolean exitOnly;
    public final SessionEndReason reason;

    public SessionEnd(boolean exitOnly, SessionEndReason reason) {

        this.exitOnly = exitOnly;
        this.reason = reason;
    }
}
