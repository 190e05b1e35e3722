package mediautil;

/**
 * Settings of the media code at run time.
 */
public final class RuntimeInfo {
    public static int level = 0;

    private RuntimeInfo() {
    }
}
