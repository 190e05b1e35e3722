package bridge;

/**
 * An event waiting for its owner to pass it on.
 */
public final class PendingEvent {
    public final Owner owner;

    public PendingEvent(Owner owner) {
        this.owner = owner;
    }

    /**
     * Where the event goes.
     */
    public static final class Owner {
        public Object eventSink;
    }
}
