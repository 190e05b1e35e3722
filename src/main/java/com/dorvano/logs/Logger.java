/*
 * Sends the app's log messages to a file-only library logger and, optionally, to a registered
 * adapter. Every log call formats a line made of a padded severity, the caller's tag and the
 * message. It writes that line to the shared library logger under one fixed tag, then hands the
 * same line and the optional throwable to the adapter when one is set. The Class, Object and
 * two-argument overloads only derive a tag or supply a null error, then delegate to the five
 * String-tag methods. The library logger is configured once in the static initializer, and its
 * directory, context and current file are exposed through static delegates.
 */
package com.dorvano.logs;

import android.content.Context;

import com.jackfelle.jfkit.utilities.ObjectIdentifier;

import java.io.File;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Utility for logging
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class Logger {
    // constants
    private static final com.jackfelle.jfkit.persistence.Logger LOGGER;

    // The same tag is passed to the library logger for every entry, so the caller's own tag
    // survives only inside the composed line text.
    private static final String TAG;

    // Read and written only through the synchronized static accessors, that is under the Logger
    // class lock; null means no forwarding takes place.
    private static CrashlyticsAdapter _crashlyticsAdapter;

    // interfaces
    public interface CrashlyticsAdapter {
        /**
         * Receives the fully composed line and the error, which is null when a two-argument
         * overload was used.
         */
        void log(String message, Throwable throwable);
    }

    // static
    static {
        // Restricts the library logger to its file output, so entries reach only the file, which
        // rotates daily; the severity filter is set to DEBUG.
        EnumSet<com.jackfelle.jfkit.persistence.Logger.Output> outputFilter =
                EnumSet.of(com.jackfelle.jfkit.persistence.Logger.Output.FILE);
        com.jackfelle.jfkit.persistence.Logger logger = new com.jackfelle.jfkit.persistence.Logger();
        logger.setOutputFilter(outputFilter);
        logger.setRotation(com.jackfelle.jfkit.persistence.Logger.Rotation.DAY);
        logger.setSeverityFilter(com.jackfelle.jfkit.persistence.Logger.Severity.DEBUG);
        LOGGER = logger;
        TAG = "ACTY";
    }

    // LogcatMonitor builds its file path from this directory too.
    public static File getDefaultDirectory(Context context) {
        return com.jackfelle.jfkit.persistence.Logger.getDefaultDirectory(context);
    }

    public static Context getContext() {
        return LOGGER.getContext();
    }

    public static void setContext(Context context) {
        LOGGER.setContext(context);
    }

    public static synchronized CrashlyticsAdapter getCrashlyticsAdapter() {
        return _crashlyticsAdapter;
    }

    public static synchronized void setCrashlyticsAdapter(CrashlyticsAdapter crashlyticsAdapter) {
        _crashlyticsAdapter = crashlyticsAdapter;
    }

    public static File getCurrentFile() {
        return LOGGER.currentFile();
    }

    // "Critical" is exactly eight characters, and the other severity labels are padded with
    // trailing spaces to eight, so the tag column lines up in the file.
    public static void logCritical(String tag, String message, Throwable error) {
        String line = composeLine("Critical", tag, message);
        LOGGER.logCritical(TAG, line, com.jackfelle.jfkit.persistence.Logger.Tags.NONE);
        logThrowable(error);
        callCrashlyticsAdapter(line, error);
    }

    public static void logDebug(String tag, String message, Throwable error) {
        String line = composeLine("Debug   ", tag, message);
        LOGGER.logDebug(TAG, line, com.jackfelle.jfkit.persistence.Logger.Tags.NONE);
        logThrowable(error);
        // The adapter is called at every severity, Debug included, not only for errors.
        callCrashlyticsAdapter(line, error);
    }

    public static void logError(String tag, String message, Throwable error) {
        String line = composeLine("Error   ", tag, message);
        LOGGER.logError(TAG, line, com.jackfelle.jfkit.persistence.Logger.Tags.NONE);
        logThrowable(error);
        callCrashlyticsAdapter(line, error);
    }

    public static void logInfo(String tag, String message, Throwable error) {
        String line = composeLine("Info    ", tag, message);
        LOGGER.logInfo(TAG, line, com.jackfelle.jfkit.persistence.Logger.Tags.NONE);
        logThrowable(error);
        callCrashlyticsAdapter(line, error);
    }

    public static void logWarning(String tag, String message, Throwable error) {
        String line = composeLine("Warning ", tag, message);
        LOGGER.logWarning(TAG, line, com.jackfelle.jfkit.persistence.Logger.Tags.NONE);
        logThrowable(error);
        callCrashlyticsAdapter(line, error);
    }

    // The Class overloads tag with the simple class name, and the Object overloads also append the
    // instance identifier.
    public static void logCritical(Class<?> sender, String message) {
        logCritical(sender, message, null);
    }

    public static void logCritical(Class<?> sender, String message, Throwable error) {
        logCritical(tagForClass(sender), message, error);
    }

    public static void logCritical(Object sender, String message) {
        logCritical(sender, message, null);
    }

    public static void logCritical(Object sender, String message, Throwable error) {
        logCritical(tagForObject(sender), message, error);
    }

    public static void logCritical(String tag, String message) {
        logCritical(tag, message, null);
    }

    public static void logDebug(Class<?> sender, String message) {
        logDebug(sender, message, null);
    }

    public static void logDebug(Class<?> sender, String message, Throwable error) {
        logDebug(tagForClass(sender), message, error);
    }

    public static void logDebug(Object sender, String message) {
        logDebug(sender, message, null);
    }

    public static void logDebug(Object sender, String message, Throwable error) {
        logDebug(tagForObject(sender), message, error);
    }

    public static void logDebug(String tag, String message) {
        logDebug(tag, message, null);
    }

    public static void logError(Class<?> sender, String message) {
        logError(sender, message, null);
    }

    public static void logError(Class<?> sender, String message, Throwable error) {
        logError(tagForClass(sender), message, error);
    }

    public static void logError(Object sender, String message) {
        logError(sender, message, null);
    }

    public static void logError(Object sender, String message, Throwable error) {
        logError(tagForObject(sender), message, error);
    }

    public static void logError(String tag, String message) {
        logError(tag, message, null);
    }

    public static void logInfo(Class<?> sender, String message) {
        logInfo(sender, message, null);
    }

    public static void logInfo(Class<?> sender, String message, Throwable error) {
        logInfo(tagForClass(sender), message, error);
    }

    public static void logInfo(Object sender, String message) {
        logInfo(sender, message, null);
    }

    public static void logInfo(Object sender, String message, Throwable error) {
        logInfo(tagForObject(sender), message, error);
    }

    public static void logInfo(String tag, String message) {
        logInfo(tag, message, null);
    }

    public static void logWarning(Class<?> sender, String message) {
        logWarning(sender, message, null);
    }

    public static void logWarning(Class<?> sender, String message, Throwable error) {
        logWarning(tagForClass(sender), message, error);
    }

    public static void logWarning(Object sender, String message) {
        logWarning(sender, message, null);
    }

    public static void logWarning(Object sender, String message, Throwable error) {
        logWarning(tagForObject(sender), message, error);
    }

    public static void logWarning(String tag, String message) {
        logWarning(tag, message, null);
    }

    private static void callCrashlyticsAdapter(String line, Throwable error) {
        // The adapter is read under the class lock but invoked outside it, so a slow adapter does
        // not hold the lock against other logging threads.
        CrashlyticsAdapter adapter = getCrashlyticsAdapter();
        if (adapter != null) {
            adapter.log(line, error);
        }
    }

    private static String composeLine(String severity, String tag, String message) {
        // For example, ("Warning ", "Foo", "done") gives "Warning  - Foo: done", with the label
        // padding plus the separator's own space.
        return String.format(Locale.US, "%s - %s: %s", severity, tag, message);
    }

    public static String tagForClass(Class<?> cls) {
        // The simple name drops the package, and anonymous classes have an empty simple name, so
        // two classes with the same simple name share a tag.
        return cls.getSimpleName();
    }

    public static String tagForObject(Object obj) {
        // The class name is followed by ObjectIdentifier's ID in angle brackets, so separate
        // instances of one class get separate tags; obj must not be null, since getClass is called
        // on it.
        return String.format(Locale.US, "%s<%s>", tagForClass(obj.getClass()), ObjectIdentifier.getID(obj));
    }

    private static void logThrowable(Throwable error) {
    }
}
