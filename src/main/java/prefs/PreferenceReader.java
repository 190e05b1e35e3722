package prefs;

import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.StorageMarker;

import org.json.JSONObject;

import java.util.Map;

import utils.JsonUtils;

/**
 * Reads the app's stored values from the storage cache (see PersistenceManager); JSON values are
 * kept as strings. A missing value, or one of another type, reads as null or the default.
 */
public class PreferenceReader implements StorageMarker {
  public final int mode;

  public PreferenceReader(int mode) {
    this.mode = mode;
  }

  public static Object getValue(String key, Class<?> type) {
    Map<?, ?> map = (Map<?, ?>) PersistenceManager.getCache().get();
    Object value = map.get(key);
    return type.isInstance(value) ? value : null;
  }

  public final String getString(String key) {
    return (String) getValue(key, String.class);
  }

  public final boolean getBoolean(String key, boolean defaultValue) {
    Boolean value = (Boolean) getValue(key, Boolean.class);
    return (value == null) ? defaultValue : value;
  }

  public final JSONObject getJsonObject(String key) {
    return JsonUtils.parseObject(getString(key));
  }
}
