package functions;

/**
 * A step applied to a value (a message, a message list): its result says what the step did, for
 * example whether it changed anything.
 */
public interface MessageFilter {
  Object apply(Object value);
}
