package com.dorvano.client.dependencies.webrtc.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on a thread of its own with a looper. requestStart starts the
 * thread; requestStop quits it once the tasks already posted have run. Tasks posted while it is
 * stopped are dropped.
 */
public class LooperExecutor implements Executor {
    private final Object lock = new Object();
    private HandlerThread thread;
    private Handler handler;

    public void requestStart() {
        synchronized (lock) {
            if (thread != null) {
                return;
            }
            thread = new HandlerThread("LooperExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public void requestStop() {
        synchronized (lock) {
            if (thread == null) {
                return;
            }
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    @Override
    public void execute(Runnable runnable) {
        Handler target;
        synchronized (lock) {
            target = handler;
        }
        if (target == null) {
            return;
        }
        if (Looper.myLooper() == target.getLooper()) {
            runnable.run();
        } else {
            target.post(runnable);
        }
    }
}
