package fallback;

import android.content.Context;

import java.util.List;

/**
 * Colors and extra origins of the web view that stands in when no browser can open a tab.
 */
public final class FallbackConfig {
    public final int statusBarColorId;
    public final int navigationBarColorId;
    public final List<String> extraOrigins;

    public FallbackConfig(int statusBarColorId, int navigationBarColorId, List<String> extraOrigins) {
        this.statusBarColorId = statusBarColorId;
        this.navigationBarColorId = navigationBarColorId;
        this.extraOrigins = extraOrigins;
    }

    public static FallbackConfig load(Context context) {
        return new FallbackConfig(android.R.color.black, android.R.color.black, null);
    }
}
