package app.util;

/**
 * Work that can be stopped before it ends (e.g. the loading of a shape's image).
 */
public interface Cancellable {
    void cancel();
}
