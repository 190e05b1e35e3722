package app.tasks;

import java.util.concurrent.Executor;

/**
 * The pending outcome of one scan: the list of barcodes.BarcodeResult found in the frame. A
 * listener added without an executor runs on the main thread.
 */
public final class ScanTask {
    public final Task task;

    public ScanTask(Task task) {
        this.task = task;
    }

    /**
     * Runs once the scan has finished, whatever its outcome.
     */
    public final ScanTask addSourceListener(SourceListener listener) {
        task.addOnCompleteListener(TaskExecutors.serialExecutor, listener);
        return this;
    }

    public final ScanTask addFailureListener(FailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /**
     * Receives the results of a successful scan on the executor.
     */
    public final ScanTask addCompletionListener(Executor executor, SuccessListener listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }
}
