package utils;

import com.dorvano.utilities.DateConverter;

import java.util.Date;

/**
 * ISO 8601 dates as the server sends and expects them (see DateConverter). The flag selects the
 * form with fractional seconds; parsing accepts both forms.
 */
public final class DateFormatter {
  private DateFormatter() {
  }

  public static String format(Date date, boolean useFractionalSeconds) {
    return DateConverter.iso8601StringFromDate(date, useFractionalSeconds);
  }

  public static String formatDate(Date date, boolean useFractionalSeconds) {
    return DateConverter.iso8601StringFromDate(date, useFractionalSeconds);
  }

  public static String toDateString(Date date, boolean useFractionalSeconds) {
    return DateConverter.iso8601StringFromDate(date, useFractionalSeconds);
  }

  public static Date parse(String string) {
    return DateConverter.dateFromISO8601String(string);
  }

  public static Date parseDate(String string) {
    return DateConverter.dateFromISO8601String(string);
  }
}
