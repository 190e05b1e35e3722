package trackables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The models loaded for the trackables of the current session, by name ("mark", "blink", ...).
 */
public final class TrackableModels {
    public static final Map<String, TrackableModel> cache = new ConcurrentHashMap<>();

    private TrackableModels() {
    }
}
