/*
 * Builds tags of the form prefix<id> from DeviceInfo.tagPrefix. Three fixed tags are made at class
 * load. nextTag wraps an atomic counter that starts at 1, so successive calls yield <1>, <2> and
 * so on after the prefix.
 */
package app.shapes;

import utils.DeviceInfo;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ShapeTags {


    // constants
    public static final String blinkTag = wrapTag("BLINK");
    public static final String livePointerTag = wrapTag("LIVEPOINTER");
    public static final String markTag = wrapTag("MARK");

    // variables
    private static final AtomicLong counter = new AtomicLong(1);





    // get
    public static String nextTag() {

        return wrapTag(String.valueOf(counter.getAndIncrement()));
    }

    // methods - static
    public static String wrapTag(String id) {

        final Locale locale = Locale.US;

        return String.format(locale, "%s<%s>", DeviceInfo.tagPrefix, id);
    }
}
