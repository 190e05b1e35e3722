// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public final class Dates
{
	private Dates() {}

	/** A malformed string is reported with ParseException, as every caller expects. */
	public static Date dateFromString(String string, DateFormat format) throws ParseException {
		if (string == null || format == null)
			return null;
		synchronized (format) {
			return format.parse(string);
		}
	}

	public static String stringFromDate(Date date, DateFormat format) {
		if (date == null || format == null)
			return null;
		synchronized (format) {
			return format.format(date);
		}
	}
}
