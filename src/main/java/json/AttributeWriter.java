package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an object's attributes into a JSON object.
 */
public interface AttributeWriter {
    void writeAttributes(JSONObject jsonObject) throws JSONException;
}
