package support;

import java.util.Locale;

/**
 * Transforms of labels read out by voice navigation.
 */
public final class TextTransforms {
    private TextTransforms() {
    }

    /**
     * The label in upper case, in the given locale or the default one; null stays null.
     */
    public static String transform(String text, Locale locale) {
        if (text == null) {
            return null;
        }
        return text.toUpperCase(locale != null ? locale : Locale.getDefault());
    }
}
