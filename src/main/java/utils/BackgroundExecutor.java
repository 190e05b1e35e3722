package utils;

import android.os.Handler;
import android.os.Looper;

import com.dorvano.utilities.Handlers;

import java.util.concurrent.CountDownLatch;

/**
 * Hands work to the main thread's looper, at once or after a delay in milliseconds. Callers use it
 * to leave the thread they were notified on and to touch views and adapters.
 */
public final class BackgroundExecutor {
  public static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

  private BackgroundExecutor() {
  }

  public static void execute(Runnable runnable) {
    Handlers.postOnMainHandler(runnable);
  }

  /**
   * With waitUntilDone set, the runnable has run when this returns: inline on the main thread, or
   * posted there while the calling thread waits.
   */
  public static void execute(Runnable runnable, boolean waitUntilDone) {
    if (!waitUntilDone) {
      Handlers.postOnMainHandler(runnable);
      return;
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
      return;
    }
    CountDownLatch done = new CountDownLatch(1);
    new Handler(Looper.getMainLooper()).post(() -> {
      try {
        runnable.run();
      } finally {
        done.countDown();
      }
    });
    try {
      done.await();
    } catch (InterruptedException exception) {
      Thread.currentThread().interrupt();
    }
  }

  public static void post(Runnable runnable) {
    Handlers.postOnMainHandler(runnable);
  }

  public static void submit(Runnable runnable) {
    Handlers.postOnMainHandler(runnable);
  }

  public static void enqueue(Runnable runnable) {
    Handlers.postOnMainHandler(runnable);
  }

  public static void run(Runnable runnable) {
    Handlers.postOnMainHandler(runnable);
  }

  /**
   * Runs inline when already on the main thread, otherwise posts.
   */
  public static void runOnMain(Runnable runnable) {
    Handlers.runOnMainHandler(runnable);
  }

  public static void postDelayed(Runnable runnable, long delayMillis) {
    Handlers.postOnMainHandler(runnable, delayMillis);
  }

  public static void executeDelayed(Runnable runnable, long delayMillis) {
    Handlers.postOnMainHandler(runnable, delayMillis);
  }

  public static void executeAfter(Runnable runnable, long delayMillis) {
    Handlers.postOnMainHandler(runnable, delayMillis);
  }

  public static void dispatchDelayed(Runnable runnable, long delayMillis) {
    Handlers.postOnMainHandler(runnable, delayMillis);
  }

  public static void runDelayed(Runnable runnable, long delayMillis) {
    Handlers.postOnMainHandler(runnable, delayMillis);
  }

  public static void schedule(Runnable runnable, long delayMillis) {
    Handlers.postOnMainHandler(runnable, delayMillis);
  }

  public static void scheduleDelayed(Runnable runnable, long delayMillis) {
    Handlers.postOnMainHandler(runnable, delayMillis);
  }

  public static void cancel(Runnable runnable) {
    Handlers.removeCallbackFromMainHandler(runnable);
  }
}
