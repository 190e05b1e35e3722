package loading;

/**
 * Told when loading failed.
 */
public interface LoadCallback {
    void onFailure(Throwable error);
}
