package util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an object's values into a new JSON object (see utils.JsonUtils.buildJson).
 */
public interface ResultCallback {
  void writeJson(JSONObject object) throws JSONException;
}
