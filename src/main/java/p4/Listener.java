package p4;

/**
 * The media data one load brought in, as reported with a load event.
 */
public final class Listener {
}
