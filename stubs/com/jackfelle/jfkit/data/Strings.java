// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import java.util.HashSet;

public final class Strings
{
	private Strings() {}

	public static boolean isNullOrEmptyString(CharSequence string) {
		return string == null || string.length() == 0;
	}

	public static boolean isEmptyString(CharSequence string) {
		return isNullOrEmptyString(string);
	}

	/** The characters of the string as a set; null for a null string. */
	public static HashSet<Character> b(String string) {
		if (string == null)
			return null;
		HashSet<Character> retObj = new HashSet<>();
		for (int i = 0; i < string.length(); i++)
			retObj.add(string.charAt(i));
		return retObj;
	}

	public static boolean isStringMadeOfCharacters(String string, String characters) {
		HashSet<Character> set = b(string);
		HashSet<Character> allowed = b(characters);
		return set != null && allowed != null && allowed.containsAll(set);
	}

	/** The items' strings joined with the separator; null items are skipped. */
	public static String d(String separator, Iterable<?> items) {
		if (items == null)
			return null;
		StringBuilder retObj = new StringBuilder();
		for (Object item : items) {
			if (item == null)
				continue;
			if (retObj.length() > 0 && separator != null)
				retObj.append(separator);
			retObj.append(item);
		}
		return retObj.toString();
	}

	/** The non-empty parts of a person's name joined by spaces; null when all are empty. */
	public static String newStringFromPersonName(String firstName, String middleName, String lastName) {
		StringBuilder retObj = new StringBuilder();
		for (String part : new String[]{firstName, middleName, lastName}) {
			if (part == null || part.trim().isEmpty())
				continue;
			if (retObj.length() > 0)
				retObj.append(' ');
			retObj.append(part.trim());
		}
		return (retObj.length() == 0) ? null : retObj.toString();
	}

	public static String e(String firstName, String lastName) {
		return newStringFromPersonName(firstName, null, lastName);
	}
}
