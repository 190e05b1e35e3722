package audio;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Closes an audio source's resource once, on the given executor.
 */
public final class ReleaseHelper {
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final Executor executor;
    public final AutoCloseable resource;

    public ReleaseHelper(Executor executor, AutoCloseable resource) {
        this.executor = executor;
        this.resource = resource;
    }
}
