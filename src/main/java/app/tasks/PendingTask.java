package app.tasks;

import java.util.concurrent.Executor;

/**
 * A task that listeners can wait on. A listener added without an executor runs on the main
 * thread; one added after completion runs at once (on its executor).
 */
public abstract class PendingTask extends ConnectionEvent {
    public abstract PendingTask addOnSuccessListener(Executor executor, SuccessListener listener);

    public abstract PendingTask addOnFailureListener(FailureListener listener);

    public abstract PendingTask addOnCanceledListener(Executor executor, CancellationListener listener);

    public abstract PendingTask addOnCanceledListener(CancellationListener listener);

    public abstract PendingTask addOnCompleteListener(Executor executor, SourceListener listener);
}
