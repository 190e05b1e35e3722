/*
 * Callable that builds a z_2 from the messaging instance, service, settings, context and executor,
 * plus a process-wide x_2 queue reader. The x_2 is cached through a static weak reference under
 * the x_2 class lock. Concurrent calls therefore share one instance while it is reachable, and a
 * new one backed by the "com.google.android.gms.appid" preferences is created after it has been
 * collected.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import device.Settings;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import store.SharedQueue;

public final class y_2 implements Callable {
    public final Context a;
    public final ScheduledThreadPoolExecutor b;
    public final FirebaseMessaging c;
    public final p_2 d;
    public final Settings e;

    public y_2(Context context, ScheduledThreadPoolExecutor executor, FirebaseMessaging messaging, p_2 service, Settings settings) {
        this.a = context;
        b = executor;
        this.c = messaging;
        this.d = service;
        this.e = settings;
    }

    @Override
    public final Object call() {
        Context context = this.a;
        ScheduledThreadPoolExecutor executor = b;
        FirebaseMessaging messaging = this.c;
        p_2 service = this.d;
        Settings settings = this.e;
        x_2 instance;
        // Holding the class lock across the check and the creation stops two callers from each
        // making an instance.
        synchronized (x_2.class) {
            Reference reference = x_2.b;
            if (reference != null) {
                instance = (x_2) reference.get();
            } else {
                instance = null;
            }
            if (instance == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                instance = new x_2();
                // Setting field a under the instance's lock matches x_2.a(), which is synchronized
                // on the instance.
                synchronized (instance) {
                    instance.a = SharedQueue.create(sharedPreferences, executor);
                }
                x_2.b = new WeakReference<>(instance);
            }
        }
        return new z_2(messaging, service, instance, settings, context, executor);
    }
}
