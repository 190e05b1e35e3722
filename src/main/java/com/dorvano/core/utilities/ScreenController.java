package com.dorvano.core.utilities;

/**
 * Hears the application come to the foreground (start) and go to the background (stop), as
 * DefaultUtility reports them. Both default to doing nothing.
 */
public interface ScreenController {
    default void start() {
    }

    default void stop() {
    }
}
