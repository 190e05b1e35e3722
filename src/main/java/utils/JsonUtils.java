package utils;

import com.dorvano.utilities.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import json.AttributeWriter;
import util.ResultCallback;

/**
 * Null-safe JSON reading and writing on top of {@link JSON}: readers never throw; a missing
 * object, key or value of another type gives null, false, 0 or the given default. The key-first
 * forms take (key, object), the object-first forms (object, key, default).
 */
public final class JsonUtils {
  private JsonUtils() {
  }

  // Building.

  public static JSONObject buildJson(ResultCallback builder) {
    return JSON.newJSONObject(builder::writeJson);
  }

  public static JSONObject buildJsonObject(ResultCallback builder) {
    return JSON.newJSONObject(builder::writeJson);
  }

  public static JSONObject toJson(AttributeWriter writer) {
    return JSON.newJSONObject(writer::writeAttributes);
  }

  public static JSONObject buildObject(JSON.Builder builder) {
    return JSON.newJSONObject(builder);
  }

  public static JSONObject createObject(JSON.Builder builder) {
    return JSON.newJSONObject(builder);
  }

  // Parsing and conversion.

  public static JSONObject parse(String string) {
    return JSON.jsonObjectFromString(string);
  }

  public static JSONObject parseObject(String string) {
    return JSON.jsonObjectFromString(string);
  }

  /**
   * Like parseObject, but text around the object (for example a prefix before the first brace)
   * is skipped.
   */
  public static JSONObject parseObjectLenient(String string) {
    JSONObject object = JSON.jsonObjectFromString(string);
    if (object != null || string == null) {
      return object;
    }
    int start = string.indexOf('{');
    int end = string.lastIndexOf('}');
    return (start < 0 || end <= start) ? null : JSON.jsonObjectFromString(string.substring(start, end + 1));
  }

  public static JSONArray parseArray(String string) {
    return JSON.jsonArrayFromString(string);
  }

  public static JSONArray toJsonArray(Object object) {
    return JSON.jsonArrayFromObject(object);
  }

  public static JSONObject toJsonObject(Object object) {
    return JSON.jsonObjectFromObject(object);
  }

  public static JSONObject orEmpty(JSONObject object) {
    return (object == null) ? new JSONObject() : object;
  }

  public static JSONObject copyOf(JSONObject object) {
    return (object == null) ? null : JSON.jsonObjectFromString(object.toString());
  }

  public static JSONArray subArray(JSONArray array, int from, int to) {
    if (array == null) {
      return null;
    }
    JSONArray result = new JSONArray();
    int end = Math.min(to, array.length());
    for (int i = Math.max(0, from); i < end; i++) {
      result.put(array.opt(i));
    }
    return result;
  }

  public static String stringify(JSONObject object) {
    return JSON.stringFromJSONObject(object);
  }

  public static String toDebugString(JSONObject object) {
    if (object == null) {
      return "null";
    }
    try {
      return object.toString(2);
    } catch (JSONException exception) {
      return object.toString();
    }
  }

  /**
   * Two values are the same when both are null or both hold equal JSON.
   */
  public static boolean sameJson(JSONObject first, JSONObject second) {
    return sameValue(first, second);
  }

  // Objects compare by keys whatever their order, arrays item by item, numbers by value.
  private static boolean sameValue(Object first, Object second) {
    if (first == null || second == null) {
      return first == second;
    }
    if (first instanceof JSONObject && second instanceof JSONObject) {
      JSONObject a = (JSONObject) first;
      JSONObject b = (JSONObject) second;
      if (a.length() != b.length()) {
        return false;
      }
      Iterator<String> keys = a.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        if (!b.has(key) || !sameValue(a.opt(key), b.opt(key))) {
          return false;
        }
      }
      return true;
    }
    if (first instanceof JSONArray && second instanceof JSONArray) {
      JSONArray a = (JSONArray) first;
      JSONArray b = (JSONArray) second;
      if (a.length() != b.length()) {
        return false;
      }
      for (int i = 0; i < a.length(); i++) {
        if (!sameValue(a.opt(i), b.opt(i))) {
          return false;
        }
      }
      return true;
    }
    if (first instanceof Number && second instanceof Number) {
      return ((Number) first).doubleValue() == ((Number) second).doubleValue();
    }
    return first.equals(second);
  }

  // Reading, key first.

  public static boolean getBoolean(String key, JSONObject object) {
    return JSON.getBoolean(object, key);
  }

  public static boolean optBoolean(String key, JSONObject object) {
    return JSON.getBoolean(object, key);
  }

  public static Boolean optBooleanOrNull(String key, JSONObject object) {
    return JSON.optBoolean(object, key);
  }

  public static Boolean getOptionalBoolean(String key, JSONObject object) {
    return JSON.optBoolean(object, key);
  }

  public static Boolean parseBoolean(String key, JSONObject object) {
    return JSON.optBoolean(object, key);
  }

  public static double getDouble(String key, JSONObject object) {
    return JSON.getDouble(object, key);
  }

  public static Float getFloat(String key, JSONObject object) {
    Object value = JSON.opt(object, key);
    if (value instanceof Number) {
      return ((Number) value).floatValue();
    }
    if (value instanceof String) {
      try {
        return Float.valueOf((String) value);
      } catch (NumberFormatException exception) {
        return null;
      }
    }
    return null;
  }

  public static int getInt(String key, JSONObject object) {
    return JSON.getInteger(object, key);
  }

  public static int optInt(String key, JSONObject object) {
    return JSON.getInteger(object, key);
  }

  public static Integer getInteger(String key, JSONObject object) {
    return JSON.optInteger(object, key);
  }

  public static Integer optInteger(String key, JSONObject object) {
    return JSON.optInteger(object, key);
  }

  public static Integer getIntegerOrNull(String key, JSONObject object) {
    return JSON.optInteger(object, key);
  }

  public static Integer getOptionalInteger(String key, JSONObject object) {
    return JSON.optInteger(object, key);
  }

  public static Number getNumber(String key, JSONObject object) {
    Object value = JSON.opt(object, key);
    if (value instanceof Number) {
      return (Number) value;
    }
    if (value instanceof String) {
      try {
        return Double.valueOf((String) value);
      } catch (NumberFormatException exception) {
        return null;
      }
    }
    return null;
  }

  public static JSONObject getJSONObject(String key, JSONObject object) {
    return JSON.optJSONObject(object, key);
  }

  public static JSONObject getJsonObject(String key, JSONObject object) {
    return JSON.optJSONObject(object, key);
  }

  public static JSONObject getObject(String key, JSONObject object) {
    return JSON.optJSONObject(object, key);
  }

  public static JSONObject optJSONObject(String key, JSONObject object) {
    return JSON.optJSONObject(object, key);
  }

  public static JSONObject optJsonObject(String key, JSONObject object) {
    return JSON.optJSONObject(object, key);
  }

  public static JSONObject optObject(String key, JSONObject object) {
    return JSON.optJSONObject(object, key);
  }

  public static JSONArray getArray(String key, JSONObject object) {
    return JSON.optJSONArray(object, key);
  }

  public static JSONArray getJsonArray(String key, JSONObject object) {
    return JSON.optJSONArray(object, key);
  }

  public static JSONArray optJSONArray(String key, JSONObject object) {
    return JSON.optJSONArray(object, key);
  }

  public static JSONArray optJsonArray(String key, JSONObject object) {
    return JSON.optJSONArray(object, key);
  }

  // Reading array items.

  public static JSONObject getJsonObject(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject getObject(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject optJSONObject(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject getJsonObjectAt(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject jsonObjectAt(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject objectAt(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject getObjectAt(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject optObject(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  public static JSONObject optObjectAt(JSONArray array, int index) {
    return JSON.getJSONObject(array, index);
  }

  // Reading, object first with a default.

  public static Object opt(JSONObject object, String key, Object fallback) {
    return JSON.opt(object, key, fallback);
  }

  public static boolean optBoolean(JSONObject object, String key, boolean fallback) {
    return JSON.getBoolean(object, key, fallback);
  }

  public static boolean getBoolean(JSONObject object, String key, boolean fallback) {
    return JSON.getBoolean(object, key, fallback);
  }

  public static boolean getFlag(JSONObject object, String key, boolean fallback) {
    return JSON.getBoolean(object, key, fallback);
  }

  /**
   * Whether the object holds the key; a JSON null counts only when allowNull is set.
   */
  public static boolean hasKey(JSONObject object, String key, boolean allowNull) {
    if (object == null || key == null || !object.has(key)) {
      return false;
    }
    return allowNull || !object.isNull(key);
  }

  public static String getString(JSONObject object, String key, String fallback) {
    return JSON.getString(object, key, fallback);
  }

  public static String getStringOr(JSONObject object, String key, String fallback) {
    return JSON.getString(object, key, fallback);
  }

  public static String getNullableString(JSONObject object, String key, String fallback) {
    return JSON.getString(object, key, fallback);
  }

  public static String getStringOrDefault(JSONObject object, String key, String fallback) {
    return JSON.getString(object, key, fallback);
  }

  public static String optString(JSONObject object, String key, String fallback) {
    return JSON.getString(object, key, fallback);
  }

  public static String optStringOrNull(JSONObject object, String key, String fallback) {
    return JSON.getString(object, key, fallback);
  }

  public static String optNonNullString(JSONObject object, String key, String fallback) {
    return JSON.getString(object, key, fallback);
  }

  // Writing: a null value removes the key; false when the value can't be stored.

  public static boolean put(JSONObject object, String key, Object value) {
    return JSON.put(object, key, value);
  }

  public static boolean putField(JSONObject object, String key, Object value) {
    return JSON.put(object, key, value);
  }

  public static boolean putOpt(JSONObject object, String key, Object value) {
    return JSON.put(object, key, value);
  }

  public static boolean putString(JSONObject object, String key, String value) {
    return JSON.put(object, key, value);
  }

  public static boolean putValue(JSONObject object, String key, Object value) {
    return JSON.put(object, key, value);
  }
}
