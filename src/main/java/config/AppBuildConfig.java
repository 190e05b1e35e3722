package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dorvano.roots.AppContext;

/**
 * How the running app was built, read from its package: a debuggable build shows the screens'
 * debugging aids.
 */
public final class AppBuildConfig {
  private AppBuildConfig() {
  }

  public static boolean isDebuggable() {
    final Context context = AppContext.getContext();
    return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
}
