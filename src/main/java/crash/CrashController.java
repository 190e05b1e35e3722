package crash;

import android.content.Context;

import keys.KeyValueStore;

/**
 * Keeps what goes with crash reports: the attributes set and the app context.
 */
public final class CrashController {
    public final Metadata metadata = new Metadata();
    public final Context context;

    public CrashController(Context context) {
        this.context = context;
    }

    /**
     * The attributes that go with the next report.
     */
    public static final class Metadata {
        public final Object attributes = new KeyValueStore();
    }
}
