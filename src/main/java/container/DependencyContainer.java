package container;

/**
 * Hands out the components that others depend on.
 */
public interface DependencyContainer {
    <T> T get(Class<T> type);
}
