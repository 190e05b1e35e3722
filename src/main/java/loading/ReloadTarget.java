package loading;

/**
 * Something a timer reloads: a screen or a store that fetches its content again.
 */
public interface ReloadTarget {
    void reload();
}
