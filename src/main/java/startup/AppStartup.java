package startup;

import android.os.SystemClock;

import app.dispatch.Logger2;

/**
 * Traces the app's start: when it began and finished, when the first screen became active and
 * when its layout was created, each logged once with the time since the start began.
 */
public final class AppStartup {
  private static final String LOG_TAG = "AppStartup";
  private static final AppStartup instance = new AppStartup();

  private long beginTime;
  private boolean finished;
  private boolean activityActive;
  private boolean layoutCreated;

  private AppStartup() {
  }

  public static AppStartup getInstance() {
    return instance;
  }

  public static void beginStartup() {
    synchronized (instance) {
      if (instance.beginTime == 0L) {
        instance.beginTime = SystemClock.elapsedRealtime();
        Logger2.debug(LOG_TAG, "Startup began.");
      }
    }
  }

  /**
   * Starts the trace if nothing began it yet (a screen or a feature used before the app's own
   * start).
   */
  public static void prepare() {
    beginStartup();
  }

  public static void ensureInitialized() {
    beginStartup();
  }

  public static void refresh() {
    beginStartup();
  }

  public static void finishStartup() {
    synchronized (instance) {
      if (!instance.finished) {
        instance.finished = true;
        Logger2.debug(LOG_TAG, "Startup finished. [elapsed = '" + elapsed() + " ms']");
      }
    }
  }

  public static void onActivityActive() {
    synchronized (instance) {
      if (!instance.activityActive) {
        instance.activityActive = true;
        Logger2.debug(LOG_TAG, "First screen active. [elapsed = '" + elapsed() + " ms']");
      }
    }
  }

  public static void onLayoutCreated() {
    synchronized (instance) {
      if (!instance.layoutCreated) {
        instance.layoutCreated = true;
        Logger2.debug(LOG_TAG, "First layout created. [elapsed = '" + elapsed() + " ms']");
      }
    }
  }

  private static long elapsed() {
    return (instance.beginTime == 0L) ? 0L : SystemClock.elapsedRealtime() - instance.beginTime;
  }
}
