package app.util;

import android.graphics.Color;

/**
 * Colours as the assistance protocol writes them.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * "#RRGGBB", "#AARRGGBB" or a colour name; null when missing or not a colour.
     */
    public static Integer parseColor(String color) {
        if (color == null) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * The colour with its alpha replaced (0 to 255).
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
