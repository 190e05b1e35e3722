package app.compat;

import android.os.Build;

public final class CompatInfo {
    public static final CompatInfo INSTANCE = new CompatInfo();

    /**
     * Returns the API level of the system the app runs on.
     */
    public final int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
