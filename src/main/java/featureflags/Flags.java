package featureflags;

/**
 * Switches of the React views, as the app ships them.
 */
public final class Flags {
    /**
     * Text views keep laying out their text themselves; the prepared-layout variant stays off.
     */
    public static boolean preparedLayoutText = false;

    private Flags() {
    }

    public static boolean usePreparedLayoutText() {
        return preparedLayoutText;
    }
}
