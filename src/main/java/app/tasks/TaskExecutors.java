/*
 * Holds two process-wide executors, one serial and one thread-based, created once at class
 * initialization.
 */
package app.tasks;

import app.executors.SerialExecutor;
import app.executors.ThreadExecutor;

public abstract class TaskExecutors {
    public final static SerialExecutor serialExecutor;
    public final static ThreadExecutor threadExecutor;
    static {
        serialExecutor = new SerialExecutor(2);
        threadExecutor = new ThreadExecutor(2);
    }
}
