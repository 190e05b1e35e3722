package loader;

/**
 * Told when a load failed.
 */
public interface LoadListener {
    void onLoadError(int index, Object id, Exception error);
}
