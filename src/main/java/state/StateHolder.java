package state;

/**
 * The current state that observers are told of.
 */
public final class StateHolder {
    public volatile Object value;
}
