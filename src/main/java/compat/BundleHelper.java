package compat;

import android.os.Bundle;

import com.dorvano.data.TranslationSettings;

/**
 * Typed reads from bundles (API 33 and later).
 */
public final class BundleHelper {
    private BundleHelper() {
    }

    /**
     * The translation settings stored under "settings", or null.
     */
    public static Object getSettings(Bundle bundle) {
        return bundle.getParcelable("settings", TranslationSettings.class);
    }
}
