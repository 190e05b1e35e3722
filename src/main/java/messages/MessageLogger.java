package messages;

import app.dispatch.Logger2;

/**
 * Logs a warning about a socket message, built from its parts; the last argument is the tag.
 */
public final class MessageLogger {
    private MessageLogger() {}

    public static void log(String prefix, String value, String suffix, String tag) {
        Logger2.warn(tag, prefix + value + suffix);
    }
}
