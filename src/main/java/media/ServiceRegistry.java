package media;

/**
 * Services looked up by key.
 */
public interface ServiceRegistry {
    Object lookup(Object key);
}
