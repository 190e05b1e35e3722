package app.functions;

/**
 * Takes one value; what it does with it is the implementer's own.
 */
public interface MessageConsumer {
    void accept(Object argument);
}
