package com.dorvano.utilities;

import androidx.annotation.Nullable;

import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Dates;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Provides utility functions related to converting between {@link Date}, {@link Long} (for times), and
 * {@link Date} strings.
 */
public abstract class DateConverter {

    /**
     * Both formats are created on first use and then shared by every caller.
     */
    private static volatile DateFormat _iso8601DateFormat;

    private static volatile DateFormat _iso8601DateFormatWithFractionalSeconds;

    /**
     *
     * @return The ISO 8601 {@link DateFormat}.
     */
    private static DateFormat getISO8601DateFormat() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating a format.
        if (_iso8601DateFormat == null) {
            synchronized (DateConverter.class) {
                if (_iso8601DateFormat == null) {
                    _iso8601DateFormat = DateFormatFactory.newISO8601DateFormat();
                }
            }
        }
        return _iso8601DateFormat;
    }

    /**
     *
     * @return The ISO 8601 {@link DateFormat} with fractional second support.
     */
    private static DateFormat getISO8601DateFormatWithFractionalSeconds() {
        if (_iso8601DateFormatWithFractionalSeconds == null) {
            synchronized (DateConverter.class) {
                if (_iso8601DateFormatWithFractionalSeconds == null) {
                    _iso8601DateFormatWithFractionalSeconds =
                            DateFormatFactory.newISO8601DateFormatWithFractionalSeconds();
                }
            }
        }
        return _iso8601DateFormatWithFractionalSeconds;
    }

    /**
     *
     * @param dateString
     * @param dateFormat The {@link DateFormat}.
     * @return The {@link Date}.
     */
    @Nullable
    public static Date dateFromString(@Nullable String dateString, DateFormat dateFormat) {
        Date date = null;
        if (dateString != null) {
            try {
                // A parse failure is logged and returns null. A null string also returns null, but
                // without logging.
                date = Dates.dateFromString(dateString, dateFormat);
            } catch (ParseException exception) {
                Logger.logError(DateConverter.class, "Failed to parse date string.", exception);
                return null;
            }
        }
        return date;
    }

    /**
     *
     * @param timeMillis
     * @return The {@link Date}.
     */
    @Nullable
    public static Date dateFromTimeMillis(@Nullable Long timeMillis) {
        return timeMillis == null ? null : new Date(timeMillis);
    }

    /**
     *
     * @param date
     * @param dateFormat The {@link DateFormat}.
     * @return The date {@link String}.
     */
    @Nullable
    public static String stringFromDate(@Nullable Date date, DateFormat dateFormat) {
        return date == null ? null : Dates.stringFromDate(date, dateFormat);
    }

    /**
     *
     * @param date
     * @return The {@link Date} as a {@link Long}, in milliseconds since 1970.
     */
    @Nullable
    public static Long timeMillisFromDate(@Nullable Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     *
     * @param dateString
     * @return The {@link Date}.
     */
    public static Date dateFromISO8601String(@Nullable String dateString) {
        if (dateString == null) {
            return null;
        }
        Date date = null;
        int attempt = 0;
        // Tries the plain format first, then the one with fractional seconds on a parse failure.
        while (true) {
            try {
                DateFormat dateFormat = attempt == 0 ?
                        getISO8601DateFormat() : getISO8601DateFormatWithFractionalSeconds();
                date = Dates.dateFromString(dateString, dateFormat);
            } catch (ParseException e) {
                // Only one retry is allowed. If the fractional-seconds format also fails, date
                // stays null and the loop ends. A string with three millisecond digits before the
                // trailing Z fails the plain format and parses on the second try.
                if (attempt == 0) {
                    ++attempt;
                    continue;
                }
            }
            break;
        }
        // Null here means both formats rejected the string. This is logged at debug level, unlike
        // the error logged by dateFromString.
        if (date == null) {
            Logger.logDebug(DateConverter.class, String.format(Locale.US,
                    "Failed to convert ISO 8601 string to date. [dateString = '%s']", dateString));
        }
        return date;
    }

    /**
     *
     * @param date
     * @return ISO 8601 {@link Date}{@link String}.
     */
    @Nullable
    public static String iso8601StringFromDate(@Nullable Date date) {
        // Defaults to whole seconds, with no ".SSS" part.
        return iso8601StringFromDate(date, false);
    }

    /**
     *
     * @param date
     * @param useFractionalSeconds
     * @return ISO 8601 {@link Date}{@link String}.
     */
    @Nullable
    public static String iso8601StringFromDate(@Nullable Date date, boolean useFractionalSeconds) {
        if (date == null) {
            return null;
        }
        // Output uses the same shared UTC formats that dateFromISO8601String parses with, so a
        // date written here parses back.
        DateFormat dateFormat = useFractionalSeconds ?
                getISO8601DateFormatWithFractionalSeconds() : getISO8601DateFormat();
        return Dates.stringFromDate(date, dateFormat);
    }

}
