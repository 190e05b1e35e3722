package android.support.v4.media.session;

import android.os.Bundle;

/**
 * Prepares bundles that come from another process.
 */
public final class b_2 {
    private b_2() {
    }

    /**
     * Lets the bundle's values be read with this app's classes.
     */
    public static Bundle c(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(b_2.class.getClassLoader());
        }
        return bundle;
    }
}
