/*
 * Builds new DateFormat instances in two families. Localized formats use the given locale, or the
 * device default locale read at call time, together with the default time zone. Unlocalized
 * formats always use Locale.US and UTC. Both ISO 8601 builders go through the unlocalized path.
 * Each call creates a separate instance.
 */
package com.dorvano.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides utility functions related to creating {@link DateFormat} instances.
 */
public abstract class DateFormatFactory {

    /**
     * Each single-locale overload passes Locale.getDefault(), which is read at call time, to its
     * two-argument form.
     */
    public static DateFormat newLocalizedDateFormatWithDateStyle(int dateStyle) {
        return newLocalizedDateFormatWithDateStyle(dateStyle, Locale.getDefault());
    }

    public static DateFormat newLocalizedDateFormatWithDateStyle(int dateStyle, Locale locale) {
        DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, locale);
        // The zone is set explicitly so every localized builder formats in the device's current
        // default zone.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat;
    }

    public static DateFormat newLocalizedDateFormatWithDateTimeStyle(int dateStyle, int timeStyle) {
        return newLocalizedDateFormatWithDateTimeStyle(dateStyle, timeStyle, Locale.getDefault());
    }

    public static DateFormat newLocalizedDateFormatWithDateTimeStyle(int dateStyle, int timeStyle,
                                                                     Locale locale) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat;
    }

    public static DateFormat newLocalizedDateFormatWithPattern(String pattern) {
        return newLocalizedDateFormatWithPattern(pattern, Locale.getDefault());
    }

    public static DateFormat newLocalizedDateFormatWithPattern(String pattern, Locale locale) {
        DateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat;
    }

    public static DateFormat newLocalizedDateFormatWithTimeStyle(int timeStyle) {
        return newLocalizedDateFormatWithTimeStyle(timeStyle, Locale.getDefault());
    }

    public static DateFormat newLocalizedDateFormatWithTimeStyle(int timeStyle, Locale locale) {
        DateFormat dateFormat = DateFormat.getTimeInstance(timeStyle, locale);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat;
    }

    public static DateFormat newUnlocalizedDateFormatWithPattern(String pattern) {
        // Locale.US keeps digits and symbols the same whatever the device locale is. UTC keeps the
        // text in step with the literal Z suffix in the ISO patterns.
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static DateFormat newISO8601DateFormat() {
        // The quoted 'Z' is literal text, not a zone field. Parsing therefore requires a trailing
        // "Z" and rejects an offset such as "+02:00", and times are read in the formatter's UTC
        // zone.
        String pattern = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'";
        return newUnlocalizedDateFormatWithPattern(pattern);
    }

    public static DateFormat newISO8601DateFormatWithFractionalSeconds() {
        // Adds a literal '.' followed by SSS, so output always has three millisecond digits.
        String pattern = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'";
        return newUnlocalizedDateFormatWithPattern(pattern);
    }

}
