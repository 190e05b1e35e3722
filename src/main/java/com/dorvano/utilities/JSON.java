package com.dorvano.utilities;

import com.dorvano.logs.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Null-safe reading and writing of JSON. Readers never throw: a missing object, a missing key, a
 * JSON null or a value of another type gives null, or the given default.
 */
public abstract class JSON
{
	//
	// Interface
	//

	/**
	 * Fills a new JSON object; a JSONException thrown here makes newJSONObject return null.
	 */
	public interface Builder
	{
		void build(JSONObject json) throws JSONException;
	}

	//
	// Fields (Static)
	//

	private static final String LOG_TAG = "JSON";

	//
	// Interface (Static) - Creation
	//

	public static JSONObject newJSONObject(Builder builder)
	{
		JSONObject json = new JSONObject();
		try
		{
			builder.build(json);
		}
		catch(JSONException e)
		{
			Logger.logError(LOG_TAG, "Failed to prepare new JSON object.", e);
			return null;
		}
		return json;
	}

	public static JSONObject jsonObjectFromString(String string)
	{
		Object value = parse(string);
		return (value instanceof JSONObject) ? (JSONObject)value : null;
	}

	public static JSONArray jsonArrayFromString(String string)
	{
		Object value = parse(string);
		return (value instanceof JSONArray) ? (JSONArray)value : null;
	}

	/**
	 * A JSON object as it is, or one parsed from a string; anything else gives null.
	 */
	public static JSONObject jsonObjectFromObject(Object object)
	{
		if(object instanceof JSONObject)
		{
			return (JSONObject)object;
		}
		return (object instanceof String) ? jsonObjectFromString((String)object) : null;
	}

	public static JSONArray jsonArrayFromObject(Object object)
	{
		if(object instanceof JSONArray)
		{
			return (JSONArray)object;
		}
		return (object instanceof String) ? jsonArrayFromString((String)object) : null;
	}

	public static String stringFromJSONObject(JSONObject object)
	{
		return (object == null) ? null : object.toString();
	}

	//
	// Interface (Static) - Writing
	//

	/**
	 * A null value removes the key. Returns false, and logs, when the value can't be stored (a
	 * non-finite number).
	 */
	public static boolean put(JSONObject object, String key, Object value)
	{
		if(object == null)
		{
			return false;
		}
		try
		{
			object.put(key, value);
		}
		catch(JSONException e)
		{
			Logger.logWarning(LOG_TAG, "Failed to put value in JSON object. [key = '" + key + "']", e);
			return false;
		}
		return true;
	}

	//
	// Interface (Static) - Reading
	//

	public static boolean hasValue(JSONObject object, String key)
	{
		return opt(object, key) != null;
	}

	public static Object opt(JSONObject object, String key)
	{
		return opt(object, key, null);
	}

	public static Object opt(JSONObject object, String key, Object fallback)
	{
		if((object == null) || (key == null))
		{
			return fallback;
		}
		Object value = object.opt(key);
		return ((value == null) || (value == JSONObject.NULL)) ? fallback : value;
	}

	public static Boolean optBoolean(JSONObject object, String key)
	{
		Object value = opt(object, key);
		if(value instanceof Boolean)
		{
			return (Boolean)value;
		}
		if(value instanceof String)
		{
			String string = (String)value;
			if("true".equalsIgnoreCase(string))
			{
				return Boolean.TRUE;
			}
			if("false".equalsIgnoreCase(string))
			{
				return Boolean.FALSE;
			}
		}
		return null;
	}

	public static Integer optInteger(JSONObject object, String key)
	{
		Number number = optNumber(object, key);
		return (number == null) ? null : number.intValue();
	}

	public static String optString(JSONObject object, String key)
	{
		Object value = opt(object, key);
		if(value == null)
		{
			return null;
		}
		return (value instanceof String) ? (String)value : value.toString();
	}

	public static String optString(JSONObject object, String key, String fallback)
	{
		String value = optString(object, key);
		return (value == null) ? fallback : value;
	}

	public static JSONObject optJSONObject(JSONObject object, String key)
	{
		Object value = opt(object, key);
		return (value instanceof JSONObject) ? (JSONObject)value : null;
	}

	public static JSONObject optJSONObject(JSONArray array, int index)
	{
		return getJSONObject(array, index);
	}

	public static JSONArray optJSONArray(JSONObject object, String key)
	{
		Object value = opt(object, key);
		return (value instanceof JSONArray) ? (JSONArray)value : null;
	}

	public static boolean getBoolean(JSONObject object, String key)
	{
		return getBoolean(object, key, false);
	}

	public static boolean getBoolean(JSONObject object, String key, boolean fallback)
	{
		Boolean value = optBoolean(object, key);
		return (value == null) ? fallback : value;
	}

	public static double getDouble(JSONObject object, String key)
	{
		return getDouble(object, key, 0d);
	}

	public static double getDouble(JSONObject object, String key, double fallback)
	{
		Number number = optNumber(object, key);
		return (number == null) ? fallback : number.doubleValue();
	}

	public static int getInteger(JSONObject object, String key)
	{
		return getInteger(object, key, 0);
	}

	public static int getInteger(JSONObject object, String key, int fallback)
	{
		Number number = optNumber(object, key);
		return (number == null) ? fallback : number.intValue();
	}

	public static long getLong(JSONObject object, String key)
	{
		Number number = optNumber(object, key);
		return (number == null) ? 0L : number.longValue();
	}

	public static String getString(JSONObject object, String key)
	{
		return optString(object, key);
	}

	public static String getString(JSONObject object, String key, String fallback)
	{
		String value = optString(object, key);
		return (value == null) ? fallback : value;
	}

	public static JSONObject getJSONObject(JSONObject object, String key)
	{
		return optJSONObject(object, key);
	}

	public static JSONObject getJSONObject(JSONArray array, int index)
	{
		Object value = (array == null) ? null : array.opt(index);
		return (value instanceof JSONObject) ? (JSONObject)value : null;
	}

	public static JSONArray getJSONArray(JSONObject object, String key)
	{
		return optJSONArray(object, key);
	}

	//
	// Private Interface (Static)
	//

	/**
	 * Numbers, and strings that read as numbers, as servers send both.
	 */
	private static Number optNumber(JSONObject object, String key)
	{
		Object value = opt(object, key);
		if(value instanceof Number)
		{
			return (Number)value;
		}
		if(value instanceof String)
		{
			try
			{
				return Double.valueOf(((String)value).trim());
			}
			catch(NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	private static Object parse(String string)
	{
		if((string == null) || string.isEmpty())
		{
			return null;
		}
		try
		{
			return new JSONTokener(string).nextValue();
		}
		catch(JSONException e)
		{
			Logger.logWarning(LOG_TAG, "Failed to parse JSON string.", e);
			return null;
		}
	}

	protected JSON()
	{
	}
}
