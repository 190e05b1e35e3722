package utils;

/**
 * Frees a native object (an AR trackable or a loaded model) by its handle.
 */
public interface NativeHandleReleaser {
    void release(long handle);
}
