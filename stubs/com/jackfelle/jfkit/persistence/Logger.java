// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.persistence;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Logs through android.util.Log and, with the file output, appends the lines to a log file in
 * the default directory, one file per rotation period; lines less severe than the filter are dropped.
 */
public class Logger
{
	public enum Output
	{
		CONSOLE,
		FILE
	}

	public enum Rotation
	{
		NONE,
		HOUR,
		DAY,
		WEEK,
		MONTH
	}

	/** From the most to the least severe; a severity filter keeps its level and the more severe. */
	public enum Severity
	{
		EMERGENCY,
		ALERT,
		CRITICAL,
		ERROR,
		WARNING,
		NOTICE,
		INFO,
		DEBUG
	}

	public enum Tags
	{
		NONE
	}

	private Context context;
	private EnumSet<Output> outputFilter = EnumSet.allOf(Output.class);
	private Rotation rotation = Rotation.NONE;
	private Severity severityFilter = Severity.DEBUG;

	public Logger() {}

	public static File getDefaultDirectory(Context context) {
		return new File(context.getFilesDir(), "Logs");
	}

	// Properties

	public synchronized Context getContext() {
		return this.context;
	}

	public synchronized void setContext(Context context) {
		this.context = (context == null) ? null : context.getApplicationContext();
	}

	public synchronized void setOutputFilter(EnumSet<Output> outputFilter) {
		this.outputFilter = (outputFilter == null) ? EnumSet.noneOf(Output.class) : EnumSet.copyOf(outputFilter);
	}

	public synchronized void setRotation(Rotation rotation) {
		this.rotation = (rotation == null) ? Rotation.NONE : rotation;
	}

	public synchronized void setSeverityFilter(Severity severityFilter) {
		this.severityFilter = (severityFilter == null) ? Severity.DEBUG : severityFilter;
	}

	/** The file that lines go to now, or null without a context. */
	public synchronized File currentFile() {
		if (this.context == null)
			return null;
		String pattern;
		switch (this.rotation) {
			case HOUR:
				pattern = "yyyy-MM-dd-HH";
				break;
			case DAY:
				pattern = "yyyy-MM-dd";
				break;
			case WEEK:
				pattern = "yyyy-'W'ww";
				break;
			case MONTH:
				pattern = "yyyy-MM";
				break;
			default:
				return new File(getDefaultDirectory(this.context), "Log.log");
		}
		String suffix = new SimpleDateFormat(pattern, Locale.US).format(new Date());
		return new File(getDefaultDirectory(this.context), "Log-" + suffix + ".log");
	}

	// Logging

	/** Logs through android.util.Log and, when the file output is on, appends the line to the current file. */
	public void log(String tag, String message, Severity severity, Tags tags) {
		boolean toFile;
		synchronized (this) {
			if (severity.ordinal() > this.severityFilter.ordinal())
				return;
			toFile = this.outputFilter.contains(Output.FILE);
		}
		Log.println(priorityOf(severity), tag, message);
		if (toFile)
			writeToFile(tag, message, severity, tags);
	}

	public void logCritical(String tag, String message, Tags tags) {
		log(tag, message, Severity.CRITICAL, tags);
	}

	public void logError(String tag, String message, Tags tags) {
		log(tag, message, Severity.ERROR, tags);
	}

	public void logWarning(String tag, String message, Tags tags) {
		log(tag, message, Severity.WARNING, tags);
	}

	public void logInfo(String tag, String message, Tags tags) {
		log(tag, message, Severity.INFO, tags);
	}

	public void logDebug(String tag, String message, Tags tags) {
		log(tag, message, Severity.DEBUG, tags);
	}

	private static int priorityOf(Severity severity) {
		switch (severity) {
			case EMERGENCY:
			case ALERT:
			case CRITICAL:
			case ERROR:
				return Log.ERROR;
			case WARNING:
				return Log.WARN;
			case NOTICE:
			case INFO:
				return Log.INFO;
			default:
				return Log.DEBUG;
		}
	}

	private synchronized void writeToFile(String tag, String message, Severity severity, Tags tags) {
		File file = currentFile();
		if (file == null)
			return;
		File directory = file.getParentFile();
		if (directory != null && !directory.exists() && !directory.mkdirs())
			return;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		String line = String.format(Locale.US, "%s [%s] %s%s %s%n", date, severity, tag, (tags == null || tags == Tags.NONE) ? "" : " (" + tags + ")", message);
		try (Writer writer = new FileWriter(file, true)) {
			writer.write(line);
		} catch (IOException exception) {
			Log.w("Logger", "Failed to write log line. [file = '" + file + "']", exception);
		}
	}
}
