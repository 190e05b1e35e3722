// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import java.util.Map;
import java.util.WeakHashMap;

/** Gives each object a number of its own, stable for the object's life (1, 2, 3, ...). */
public final class ObjectIdentifier
{
	private static final Map<Object, Long> identifiers = new WeakHashMap<>();
	private static long lastIdentifier;

	private ObjectIdentifier() {}

	public static long getIdentifier(Object obj) {
		if (obj == null)
			return 0;
		synchronized (identifiers) {
			for (Map.Entry<Object, Long> entry : identifiers.entrySet())
				if (entry.getKey() == obj)
					return entry.getValue();
			long retObj = ++lastIdentifier;
			identifiers.put(obj, retObj);
			return retObj;
		}
	}

	public static long getID(Object obj) {
		return getIdentifier(obj);
	}
}
