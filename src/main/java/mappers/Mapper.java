package mappers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns values that arrive from the React side into plain Java values.
 */
public final class Mapper {
    private Mapper() {
    }

    /**
     * Maps and lists are copied, their entries mapped in turn; any other value is returned as is.
     */
    public static Object map(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(entry.getKey(), map(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(map(item));
            }
            return copy;
        }
        return value;
    }
}
