package util;

import utils.BackgroundExecutor;

/**
 * Runs work on the main (UI) thread.
 */
public final class Dispatcher {
    private Dispatcher() {
    }

    public static void run(Runnable runnable) {
        BackgroundExecutor.runOnMain(runnable);
    }
}
