package flags;

/**
 * Holds the flag provider in use; by default every flag is off.
 */
public final class Flags {
    public static volatile Object provider = (FlagProvider) () -> false;

    private Flags() {
    }
}
