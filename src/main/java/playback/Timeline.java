package playback;

import java.util.HashMap;
import java.util.Map;

/**
 * What can be played, as periods by their uid with their durations. A timeline without periods is
 * empty.
 */
public class Timeline {
    public final Map<Object, Long> periodDurationsUs = new HashMap<>();

    public boolean isEmpty() {
        return periodDurationsUs.isEmpty();
    }

    /**
     * Fills the window with the duration of the period; an unknown period leaves it unset.
     */
    public WindowInfo getWindowInfo(Object periodUid, WindowInfo window) {
        Long durationUs = periodDurationsUs.get(periodUid);
        window.durationUs = durationUs != null ? durationUs : -9223372036854775807L;
        return window;
    }
}
