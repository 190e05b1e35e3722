package tasks;

/**
 * A finished asynchronous task, as handed to its completion listeners.
 */
public interface TaskHandle {
}
