/*
 * Gives static access to one Handler bound to the main looper, for posting, scheduling and
 * cancelling work on the main thread, plus a run variant that skips posting when already there.
 */
package com.dorvano.utilities;

import android.os.Handler;
import android.os.Looper;

public abstract class Handlers {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void postAtTimeOnMainHandler(Runnable r, long uptimeMillis) {
        MAIN_HANDLER.postAtTime(r, uptimeMillis);
    }

    public static void postOnMainHandler(Runnable r) {
        postOnMainHandler(r, 0L);
    }

    public static void postOnMainHandler(Runnable r, long delayMillis) {
        if (delayMillis > 0L) {
            MAIN_HANDLER.postDelayed(r, delayMillis);
        } else {
            MAIN_HANDLER.post(r);
        }
    }

    public static void removeCallbackFromMainHandler(Runnable r) {
        MAIN_HANDLER.removeCallbacks(r);
    }

    public static void runOnMainHandler(Runnable r) {
        runOnMainHandler(r, 0L);
    }

    /**
     * With no delay and a caller already on the main looper, r runs at once and synchronously;
     * otherwise it is posted and runs later.
     */
    public static void runOnMainHandler(Runnable r, long delayMillis) {
        if (delayMillis > 0L) {
            postOnMainHandler(r, delayMillis);
            return;
        }

        if (Looper.myLooper() != MAIN_HANDLER.getLooper()) {
            postOnMainHandler(r);
            return;
        }

        r.run();
    }
}
