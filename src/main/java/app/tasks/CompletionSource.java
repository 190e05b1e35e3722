/*
 * Producer side of a Task: callers complete the exposed task with a result or an exception, either
 * directly or through try variants that report whether the task was already complete. The token
 * constructor also registers a listener on the token's task, run on the serial executor.
 */
package app.tasks;

import app.cancellation.CancellationToken;
import app.common.Preconditions;
import app.support.DispatchingCallback;

public final class CompletionSource {
    public final Task task = new Task();

    public CompletionSource() {
    }

    public CompletionSource(CancellationToken task) {
        WritingTask task2 = new WritingTask(this);
        // getClass() throws NullPointerException on a null token, before any listener is added.
        task.getClass();
        DispatchingCallback c = new DispatchingCallback(29, task2);
        ((Task) task.task).addListener(TaskExecutors.serialExecutor, c);
    }

    public final void setException(Exception exception) {
        task.setException(exception);
    }

    public final void setResult(Object result) {
        task.setResult(result);
    }

    public final boolean trySetException(Exception exception) {
        Task task2 = task;
        task2.getClass();
        Preconditions.checkNotNull(exception, "Exception must not be null");
        // The check and the write happen under the task's lock, so only one completion wins and
        // later calls return false.
        synchronized (task2.lock) {
            if (task2.complete) {
                return false;
            }
            task2.complete = true;
            task2.exception = exception;
        }
        // Listeners are flushed after the lock is released.
        task2.listenerQueue.flush(task2);
        return true;
    }

    public final void trySetResult(Object result) {
        task.trySetResult(result);
    }
}
