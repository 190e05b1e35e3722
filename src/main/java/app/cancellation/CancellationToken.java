package app.cancellation;

/**
 * Lets a task be canceled from outside: its task completes when cancellation is requested.
 */
public final class CancellationToken {
    public final app.tasks.Task task = new app.tasks.Task();
}
