package app.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * A task completed once, by its CompletionSource, with a result, an exception or a cancel. Each
 * listener runs once, when the task completes or at once when it already has.
 */
public final class Task extends PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;
    public final ListenerQueue listenerQueue = new ListenerQueue();

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final void setResult(Object result) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
        }
        listenerQueue.flush(this);
    }

    public final void setException(Exception exception) {
        if (exception == null) {
            throw new NullPointerException("Exception must not be null");
        }
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.exception = exception;
        }
        listenerQueue.flush(this);
    }

    public final boolean trySetResult(Object result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
        }
        listenerQueue.flush(this);
        return true;
    }

    public final boolean trySetCanceled() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        listenerQueue.flush(this);
        return true;
    }

    /**
     * Runs the listener on the executor once the task is complete, whatever its outcome.
     */
    public final Task addListener(Executor executor, SourceListener listener) {
        return enqueue(executor, () -> listener.onSourceReady(this));
    }

    @Override
    public PendingTask addOnCompleteListener(Executor executor, SourceListener listener) {
        return addListener(executor, listener);
    }

    @Override
    public PendingTask addOnSuccessListener(Executor executor, SuccessListener listener) {
        return enqueue(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    @Override
    public PendingTask addOnFailureListener(FailureListener listener) {
        return enqueue(TaskExecutors.serialExecutor, () -> {
            Exception failure = getException();
            if (failure != null && !isCanceled()) {
                listener.onFailure(failure);
            }
        });
    }

    @Override
    public PendingTask addOnCanceledListener(Executor executor, CancellationListener listener) {
        return enqueue(executor, () -> {
            if (isCanceled()) {
                listener.onCanceled();
            }
        });
    }

    @Override
    public PendingTask addOnCanceledListener(CancellationListener listener) {
        return addOnCanceledListener(TaskExecutors.serialExecutor, listener);
    }

    private Task enqueue(Executor executor, Runnable action) {
        listenerQueue.add(executor, action);
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        listenerQueue.flush(this);
        return this;
    }

    /**
     * Listeners waiting for the task; each is handed to its executor once and then dropped.
     */
    public static final class ListenerQueue {
        private final ArrayDeque<Object[]> pending = new ArrayDeque<>();

        public synchronized void add(Executor executor, Runnable action) {
            pending.add(new Object[] {executor, action});
        }

        public void flush(Task task) {
            while (true) {
                Object[] entry;
                synchronized (this) {
                    entry = pending.poll();
                }
                if (entry == null) {
                    return;
                }
                ((Executor) entry[0]).execute((Runnable) entry[1]);
            }
        }
    }
}
