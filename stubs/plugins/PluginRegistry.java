// Stands in for the deep-link SDK's shared instance (Branch), which no registry serves: the app
// creates it once at start and attaches it; it links nowhere.
package plugins;

import android.content.Context;

public final class PluginRegistry {
    public static final String defaultName = "io.branch.sdk.BranchKey";

    public static PluginRegistry instance;
    public static boolean deferred;
    public static boolean deferredFlag;

    private final Context context;
    private final Object plugin;

    private PluginRegistry(Context context, Object plugin) {
        this.context = context;
        this.plugin = plugin;
    }

    public static PluginRegistry create(Context context, Object plugin) {
        return new PluginRegistry(context.getApplicationContext(), plugin);
    }

    public Context getContext() {
        return context;
    }

    public Object getPlugin() {
        return plugin;
    }
}
