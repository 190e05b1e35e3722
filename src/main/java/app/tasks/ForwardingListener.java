/*
 * Links a source to a dependent Task. execute schedules a runnable on the given executor. The
 * success, failure and cancel callbacks copy the outcome straight into the dependent task.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class ForwardingListener implements MessageBlock, SuccessListener, FailureListener, CancellationListener {
    public final Task task;
    public final ResultFunction function;
    public final Executor executor;
    public final int kind;

    public ForwardingListener(Executor executor, ResultFunction function, Task task, int i) {
        this.kind = i;
        this.executor = executor;
        this.function = function;
        this.task = task;
    }

    @Override
    public final void execute(ConnectionEvent event) {
        // Kind 0 uses this package's TaskRunnable kind 0, which runs function.compute on the event
        // and completes task with its value or error. Every other kind uses the app.tasks2
        // runnable.
        switch(kind) {
            case 0-> {TaskRunnable runnable = new TaskRunnable(this, 0, event);
                executor.execute(runnable);
            }
            default-> {app.tasks2.TaskRunnable runnable = new app.tasks2.TaskRunnable(this, event, false, 26);
                executor.execute(runnable);
            }
        }
    }

    @Override
    public void onCanceled() {
        task.trySetCanceled();
    }

    @Override
    public void onSuccess(Object result) {
        task.setResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        task.setException(exception);
    }
}
