package helpers;

import android.graphics.Color;

/**
 * Color helpers.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** Whether white text reads better than black on the color (its luminance is below half). */
    public static boolean isDark(int color) {
        return Color.luminance(color) < 0.5f;
    }
}
