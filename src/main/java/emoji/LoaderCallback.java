package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import loading.LoadCallback;

/**
 * Hears how loading the emoji metadata went; a failure goes to the load callback and shuts the executor down.
 */
public final class LoaderCallback {
    public final LoadCallback callback;
    public final ThreadPoolExecutor executor;

    public LoaderCallback(LoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onFailed(Throwable error) {
        try {
            callback.onFailure(error);
        } finally {
            executor.shutdown();
        }
    }
}
