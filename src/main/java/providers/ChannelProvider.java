package providers;

/**
 * Supplies a value that may still have to be fetched; callers wait on get().
 */
public interface ChannelProvider {
    Object get();
}
