/*
 * Merges the outcomes of a known number of underlying tasks into one Task. Each success, failure
 * or cancel callback bumps its counter under lock, then checks whether every task has reported. At
 * that point the aggregate fails if any task failed, else cancels if any was canceled, else
 * succeeds with null.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;

public final class CountingCompletion implements SuccessListener, FailureListener, CancellationListener {
    public final Task task;
    public final int expectedCount;
    public final Object lock;
    public int cancelCount;
    public boolean hasCanceled;
    public int failureCount;
    public Exception lastException;
    public int successCount;

    public CountingCompletion(int i, Task sDKTask) {
        lock = new Object();
        expectedCount = i;
        task = sDKTask;
    }

    /**
     * Not synchronized itself; it relies on the caller holding lock, as all three callbacks do.
     */
    public final void checkComplete() {
        int i,j,k;
        i = successCount;
        j = failureCount;
        k = cancelCount;
        // Equality, not at-least, so the aggregate is completed once, when the last expected
        // report arrives.
        if (i + j + k == expectedCount) {
            Exception exception = lastException;
            Task sDKTask = task;
            // Failure outranks cancellation: with 3 expected and 1 success, 1 cancel and 1
            // failure, the message reads "1 out of 3 underlying tasks failed", with only the last
            // exception kept as the cause.
            if (exception != null) {
                sDKTask.setException(new ExecutionException(failureCount + " out of " + expectedCount + " underlying tasks failed", lastException));
                return;
            }
            if (hasCanceled) {
                sDKTask.trySetCanceled();
                return;
            }
            sDKTask.setResult(null);
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (lock) {
            cancelCount++;
            hasCanceled = true;
            checkComplete();
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        synchronized (lock) {
            successCount++;
            checkComplete();
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        synchronized (lock) {
            failureCount++;
            lastException = exception;
            checkComplete();
        }
    }
}
