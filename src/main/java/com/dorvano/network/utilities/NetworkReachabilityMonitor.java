/*
 * Tracks whether the device has a connected active network and tells observers only when that
 * answer changes. getInstance lazily creates the single instance and links it to its
 * ReachabilityReceiver. start registers that receiver for connectivity-change broadcasts, each
 * broadcast calls updateReachability, and stop unregisters it. The last known answer is kept in
 * reachable, which starts false.
 */
package com.dorvano.network.utilities;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.Logger2;

import java.lang.ref.WeakReference;

public final class NetworkReachabilityMonitor extends AudioComponent {
    private static volatile NetworkReachabilityMonitor instance;

    private final Observers listeners = new Observers();
    private final ReachabilityReceiver receiver = new ReachabilityReceiver();
    private boolean reachable = false;

    public static NetworkReachabilityMonitor getInstance() {
        // Double-checked locking: the volatile field is read once without the lock, then again
        // under the class lock, so two first callers cannot both create an instance.
        NetworkReachabilityMonitor expression = NetworkReachabilityMonitor.instance;
        if (expression == null) {
            synchronized (NetworkReachabilityMonitor.class) {
                NetworkReachabilityMonitor instance = NetworkReachabilityMonitor.instance;
                if (instance == null) {
                    instance = new NetworkReachabilityMonitor();
                    // The receiver is linked before the volatile write publishes the instance, so
                    // any thread that sees the instance also sees a linked receiver.
                    instance.receiver.setMonitor(instance);
                    NetworkReachabilityMonitor.instance = instance;
                }

                return instance;
            }
        }

        return expression;
    }

    @Override
    public final String getComponentName() {
        return "NetworkReachabilityMonitor";
    }

    public final void updateReachability(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A missing application context, a missing ConnectivityManager or no active network each
        // count as unreachable.
        boolean available = false;
        if (applicationContext != null) {
            NetworkInfo networkInfo = null;

            ConnectivityManager manager = Utilities.castOrNull(ConnectivityManager.class,
                    applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (manager != null) {
                networkInfo = manager.getActiveNetworkInfo();
            }

            if (networkInfo != null) {
                available = networkInfo.isConnected();
            }
        }

        // Example: starting from false, a broadcast with a connected network sets reachable to
        // true and notifies; a second identical broadcast returns here without logging or
        // notifying.
        if (this.reachable == available) {
            return;
        }

        this.reachable = available;

        String state = available ? "reachable" : "unreachable";
        Logger2.notice(this, ("Network reachability changed: " + state + "."));
        WeakReference<NetworkReachabilityMonitor> wr = new WeakReference<>(this);
        this.listeners.notifyObservers(new CustomerCallbackHandler(wr, available), true);
    }

    public final void start(AppDelegate app) {
        Context context = app.getApplicationContext();
        if (context != null) {
            context.registerReceiver(this.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), 2);
        }
    }

    public final void stop(AppDelegate app) {
        Context context = app.getApplicationContext();
        if (context != null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so stop must follow a matching start.
            context.unregisterReceiver(this.receiver);
        }
    }
}
