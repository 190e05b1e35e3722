package app.tasks;

/**
 * Cancels the source's task when its cancellation token fires; a task already complete stays as
 * it is.
 */
public final class WritingTask implements Runnable {
    public final CompletionSource source;

    public WritingTask(CompletionSource source) {
        this.source = source;
    }

    @Override
    public void run() {
        source.task.trySetCanceled();
    }
}
