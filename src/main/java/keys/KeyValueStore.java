package keys;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys with their string values.
 */
public final class KeyValueStore {
    private final Map<String, String> values = new HashMap<>();

    /**
     * A null key is refused.
     */
    public synchronized void put(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("Custom attribute key must not be null.");
        }
        values.put(key, value);
    }
}
