package app.executors;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the calling thread. The kind is kept for callers that tell the shared
 * executors apart.
 */
public final class ThreadExecutor implements Executor {
    public final int kind;

    public ThreadExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
