package intents;

import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

/**
 * Reads extras of an intent.
 */
public final class IntentExtractor {
    private IntentExtractor() {}

    /** The parcelable extra under the key if it is of the class, else null. */
    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> T getParcelable(Intent intent, String key, Class<T> clazz) {
        if (intent == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return intent.getParcelableExtra(key, clazz);
        }
        Parcelable value = intent.getParcelableExtra(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    /** The serializable or parcelable extra under the key if it is of the class, else null. */
    @SuppressWarnings("deprecation")
    public static <T> T getExtra(Intent intent, String key, Class<T> clazz) {
        Object value = intent == null || intent.getExtras() == null ? null : intent.getExtras().get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }
}
