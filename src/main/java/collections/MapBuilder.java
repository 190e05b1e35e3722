package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.KeyValue;

/**
 * Builds maps from key-value pairs.
 */
public final class MapBuilder {
    private MapBuilder() {
    }

    /** A map of the pairs, in their order; a later pair with the same key wins. */
    public static Map<String, Object> mapOf(KeyValue[] pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
