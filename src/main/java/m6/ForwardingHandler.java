package m6;

/**
 * Hands what arrives on to its target.
 */
public final class ForwardingHandler {
    public final Receiver target;

    public ForwardingHandler(Receiver target) {
        this.target = target;
    }

    /**
     * Gets what the handler forwards, with its index.
     */
    public interface Receiver {
        void deliver(int index, Object payload);
    }
}
