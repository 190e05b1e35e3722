package app.tasks;

/**
 * Told that a task was canceled.
 */
public interface CancellationListener {
    public void onCanceled();
}
