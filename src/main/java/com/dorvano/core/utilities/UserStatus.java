/*
 * Keeps six process-wide connection flags, connected, connecting and reconnecting for the customer
 * and for the expert, and broadcasts each change to registered UserStatusListener observers. Every
 * getter and setter locks on the UserStatus class, so reads and writes of the flags are serialized
 * across threads. A setter returns early when the value is unchanged; otherwise it stores the
 * value, logs the new state and calls notifyObservers with a block chosen per flag, all while
 * still holding the lock. Listeners live in one shared Observers instance and are added or removed
 * without taking the class lock.
 */
package com.dorvano.core.utilities;

import app.bridge.FlagOption;

import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.jackfelle.jfkit.utilities.Observers;

import java.util.Locale;

import app.dispatch.LogTagged;

public abstract class UserStatus {
    private static final String LOG_TAG = "UserStatus";
    /**
     * Each flag starts false and is read or written only inside a UserStatus.class lock.
     */
    private static boolean customerConnected;
    private static boolean customerConnecting;
    private static boolean customerReconnecting;
    private static boolean expertConnected;
    private static boolean expertConnecting;
    private static boolean expertReconnecting;
    /**
     * Static for the life of the process, so a listener stays registered until removeListener is
     * called for it.
     */
    private static final Observers<UserStatusListener> listeners = new Observers<>();

    public static void addListener(UserStatusListener userStatusListener) {
        listeners.addObserver(userStatusListener);
    }

    public static synchronized boolean isCustomerConnected() {
        boolean z;
        synchronized (UserStatus.class) {
            z = customerConnected;
        }
        return z;
    }

    public static synchronized boolean isCustomerConnecting() {
        boolean z;
        synchronized (UserStatus.class) {
            z = customerConnecting;
        }
        return z;
    }

    public static synchronized boolean isCustomerReconnecting() {
        boolean z;
        synchronized (UserStatus.class) {
            z = customerReconnecting;
        }
        return z;
    }

    public static synchronized boolean isExpertConnected() {
        boolean z;
        synchronized (UserStatus.class) {
            z = expertConnected;
        }
        return z;
    }

    public static synchronized boolean isExpertConnecting() {
        boolean z;
        synchronized (UserStatus.class) {
            z = expertConnecting;
        }
        return z;
    }

    public static synchronized boolean isExpertReconnecting() {
        boolean z;
        synchronized (UserStatus.class) {
            z = expertReconnecting;
        }
        return z;
    }

    public static void removeListener(UserStatusListener userStatusListener) {
        listeners.removeObserver(userStatusListener);
    }

    public static synchronized void setCustomerConnected(boolean z) {
        synchronized (UserStatus.class) {
            // Repeated calls with the same value are ignored, so listeners hear only real
            // transitions, e.g. setting true twice notifies once.
            if (customerConnected == z) {
                return;
            }
            customerConnected = z;
            LogTagged.log(LOG_TAG, String.format(Locale.US, "Customer state changed. [connected = '%s']", Boolean.valueOf(z)));
            // The block here is a FlagOption built from the new value and 8; setExpertConnected
            // builds the same kind of block with 9.
            listeners.notifyObservers(new FlagOption(z, 8), true);
        }
    }

    public static synchronized void setCustomerConnecting(boolean z) {
        synchronized (UserStatus.class) {
            if (customerConnecting == z) {
                return;
            }
            customerConnecting = z;
            LogTagged.log(LOG_TAG, String.format(Locale.US, "Customer state changed. [connecting = '%s']", Boolean.valueOf(z)));
            // MultiRoleHandler type 0 carries no copy of the new value, unlike the FlagOption
            // blocks used by the connected setters.
            listeners.notifyObservers(new MultiRoleHandler(0), true);
        }
    }

    public static synchronized void setCustomerReconnecting(boolean z) {
        synchronized (UserStatus.class) {
            if (customerReconnecting == z) {
                return;
            }
            customerReconnecting = z;
            LogTagged.log(LOG_TAG, String.format(Locale.US, "Customer state changed. [reconnecting = '%s']", Boolean.valueOf(z)));
            // ExpertCallbackRouter 29 serves customer reconnecting, while setExpertConnecting uses
            // 28.
            listeners.notifyObservers(new ExpertCallbackRouter(29), true);
        }
    }

    public static synchronized void setExpertConnected(boolean z) {
        synchronized (UserStatus.class) {
            if (expertConnected == z) {
                return;
            }
            expertConnected = z;
            LogTagged.log(LOG_TAG, String.format(Locale.US, "Expert state changed. [connected = '%s']", Boolean.valueOf(z)));
            listeners.notifyObservers(new FlagOption(z, 9), true);
        }
    }

    public static synchronized void setExpertConnecting(boolean z) {
        synchronized (UserStatus.class) {
            if (expertConnecting == z) {
                return;
            }
            expertConnecting = z;
            LogTagged.log(LOG_TAG, String.format(Locale.US, "Expert state changed. [connecting = '%s']", Boolean.valueOf(z)));
            listeners.notifyObservers(new ExpertCallbackRouter(28), true);
        }
    }

    public static synchronized void setExpertReconnecting(boolean z) {
        synchronized (UserStatus.class) {
            if (expertReconnecting == z) {
                return;
            }
            expertReconnecting = z;
            LogTagged.log(LOG_TAG, String.format(Locale.US, "Expert state changed. [reconnecting = '%s']", Boolean.valueOf(z)));
            listeners.notifyObservers(new MultiRoleHandler(1), true);
        }
    }
}
