package app.tasks;

/**
 * Read side of a task: its outcome once it has completed.
 */
public abstract class ConnectionEvent {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /**
     * The result of a successful task; throws the failure wrapped in a RuntimeException otherwise.
     */
    public abstract Object getResult();

    public abstract Exception getException();
}
