package support;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor camera callbacks run on.
 */
public final class ExecutorSource {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private ExecutorSource() {
    }

    public static Executor executor() {
        return EXECUTOR;
    }
}
