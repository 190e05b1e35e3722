/*
 * Converts between color ints and "#"-prefixed hex strings, and classifies colors as dark or
 * light. getHexStringFromColor drops the alpha byte, adds "#" and checks the result against
 * HexColorValidator's pattern, returning null when it fails. isLightColor is defined as the
 * negation of isDarkColor, which compares luminance against 0.5.
 */
package com.dorvano.utilities;

import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides utility functions related to manipulating colors.
 */
public abstract class Colors {

    /**
     * Null input returns null; a missing "#" is added before Color.parseColor, which throws
     * IllegalArgumentException for an unparseable string, and that exception is not caught here.
     */
    public static Integer getColorFromHexString(@Nullable String hexString) {
        Integer color = null;
        if (hexString != null) {
            if (!hexString.startsWith("#")) {
                hexString = "#" + hexString;
            }
            color = Color.parseColor(hexString);
        }
        return color;
    }

    public static String getHexStringFromColor(@Nullable Integer color) {
        if (color == null) {
            return null;
        }

        String hexString = Integer.toHexString(color);
        String validHexString = null;

        HexColorValidator validator = new HexColorValidator();

        // For an opaque color such as 0xFF112233, toHexString gives "ff112233"; keeping the last
        // six characters gives "112233", which drops the alpha byte.
        if (hexString.length() > 6) {
            hexString = hexString.substring(hexString.length() - 6);
        }

        if (!hexString.startsWith("#")) {
            hexString = "#" + hexString;
        }

        if (validator.isValid(hexString)) {
            validHexString = hexString;
        }

        return validHexString;
    }

    private static class HexColorValidator {

        /**
         * Accepts "#" followed by exactly three or six hex digits, in either case.
         */
        private static final String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";

        private Pattern pattern;
        private Matcher matcher;

        public HexColorValidator() {
            pattern = Pattern.compile(HEX_PATTERN);
        }

        public boolean isValid(final String hexColor) {
            matcher = pattern.matcher(hexColor);
            return matcher.matches();
        }

    }

    /**
     *
     * @param color Color constant.
     * @return Whether the specified color is "dark".
     */
    public static boolean isDarkColor(int color) {
        boolean result;
        // Color.luminance(int) exists only from API 24, so older devices use the ColorUtils
        // equivalent.
        if (Build.VERSION.SDK_INT < 24) {
            result = ColorUtils.calculateLuminance(color) < 0.5;
        } else {
            result = Color.luminance(color) < 0.5;
        }
        return result;
    }

    /**
     *
     * @param color Color constant.
     * @return Whether the specified color is "light".
     */
    public static boolean isLightColor(int color) {
        // A luminance of exactly 0.5 is not below 0.5, so such a color counts as light.
        return !isDarkColor(color);
    }

}
