package flags;

/**
 * Feature flags that the embedded React host reads.
 */
public interface FlagProvider {
    boolean skipActivityIdentityAssertionOnHostPause();
}
