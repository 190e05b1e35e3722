package formats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats for the dates servers send: fixed patterns read with English names.
 */
public final class FormatFactory {

    private FormatFactory() {
    }

    public static DateFormat create(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
