package runtime;

/**
 * The static side of the React instance, reached through ReactInstance.h.
 */
public final class ReactInstanceCompanion {
}
