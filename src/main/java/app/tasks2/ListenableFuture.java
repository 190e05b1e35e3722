/*
 * Adds a way to register a listener together with the Executor it runs on.
 */
package app.tasks2;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture extends Future {
    void addListener(Runnable listener, Executor executor);
}
