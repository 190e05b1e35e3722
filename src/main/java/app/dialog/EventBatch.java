package app.dialog;

/**
 * The source of a group of load events, handed to each listener with the event.
 */
public final class EventBatch {
}
