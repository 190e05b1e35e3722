package video;

import androidx.camera.core.impl.Quirk;

import java.util.ArrayList;
import java.util.List;

/**
 * The workarounds this device needs for video recording.
 */
public final class QuirkRegistry {
    public static final Quirks quirks = new Quirks();

    private QuirkRegistry() {
    }

    /**
     * A set of device workarounds.
     */
    public static final class Quirks {
        private final List<Quirk> list = new ArrayList<>();

        public synchronized <T extends Quirk> T find(Class<T> type) {
            for (Quirk quirk : list) {
                if (type.isInstance(quirk)) {
                    return type.cast(quirk);
                }
            }
            return null;
        }
    }
}
