/*
 * Forwards each connectivity broadcast to the NetworkReachabilityMonitor it was linked to, which
 * it holds weakly; broadcasts arriving before setMonitor, or after the monitor is collected, are
 * ignored.
 */
package com.dorvano.network.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ReachabilityReceiver extends BroadcastReceiver {
    private WeakReference<NetworkReachabilityMonitor> monitor;

    public final void setMonitor(NetworkReachabilityMonitor instance) {
        this.monitor = Utilities.weakWrapObject(instance);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkReachabilityMonitor instance = Utilities.unwrapObject(this.monitor);
        if (instance != null) {
            // The broadcast's own context is passed on; the monitor derives the application
            // context from it itself.
            instance.updateReachability(context);
        }
    }
}
