package com.dorvano.client;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowLooper;

/** The tests' one wait: the server answers on its own threads, so the main looper runs until the app reacts. */
public final class MainLooperWait {

    private MainLooperWait() {
    }

    /** The first non-null value the check gives within ten seconds, or null. */
    public static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The same in a call: the main looper's clock goes on with the real one, so delayed posts (candidate batches, timers) come due. */
    public static <T> T waitForWithClock(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
