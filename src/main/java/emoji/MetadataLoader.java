package emoji;

/**
 * Loads the emoji metadata and tells the callback how it went.
 */
public interface MetadataLoader {
    void load(LoaderCallback callback);
}
