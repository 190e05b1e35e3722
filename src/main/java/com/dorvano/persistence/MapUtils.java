package com.dorvano.persistence;

import java.util.Map;

/**
 * Reading and renaming the values of the stored preferences map while it is upgraded.
 */
public abstract class MapUtils
{
	/**
	 * The number stored under key, or 0 when it is missing or not a number.
	 */
	public static int getInt(String key, Map<String, ?> map)
	{
		Object value = map.get(key);
		return (value instanceof Number) ? ((Number)value).intValue() : 0;
	}

	/**
	 * Moves each value from its old key to its new one; keys that are not present are skipped, and
	 * a value already under a new key is replaced.
	 */
	public static void renameKeys(Map<String, Object> map, Map<String, String> newKeysByOldKey)
	{
		for (Map.Entry<String, String> entry : newKeysByOldKey.entrySet())
		{
			if (map.containsKey(entry.getKey()))
			{
				map.put(entry.getValue(), map.remove(entry.getKey()));
			}
		}
	}

	protected MapUtils()
	{
	}
}
