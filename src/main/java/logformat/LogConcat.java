package logformat;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Logs a message given in pieces (text, value, text), joined only when the line is written.
 */
public final class LogConcat
{
    private LogConcat()
    {
    }

    public static void info(String prefix, String value, String suffix, LogTagSupplier tag)
    {
        Logger2.info(tag, prefix + value + suffix);
    }
}
