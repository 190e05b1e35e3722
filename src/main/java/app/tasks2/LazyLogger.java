/*
 * Creates the java.util.logging Logger named after MultiMessageUpdateTask on first request and
 * caches it in a volatile field, so later calls return it without taking the lock.
 */
package app.tasks2;

import java.util.logging.Logger;

public final class LazyLogger {
    public volatile Logger logger;
    public final Object lock = new Object();
    public final String loggerName = MultiMessageUpdateTask.class.getName();

    public final Logger getLogger() {
        Logger logger = this.logger;
        if (logger != null) {
            return logger;
        }
        synchronized (this.lock) {
            // The field is read again under the lock, so a racing thread reuses the Logger that
            // was just stored.
            Logger logger2 = this.logger;
            if (logger2 != null) {
                return logger2;
            }
            Logger loggerLogger = Logger.getLogger(this.loggerName);
            this.logger = loggerLogger;
            return loggerLogger;
        }
    }
}
