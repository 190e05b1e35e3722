/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.support.app.IristickApp (a
 * device SDK that no registry serves). A plain stand-in that lets the app's code run: no glasses
 * are connected unless a test connects them through IristickManager.connect(...); then the SDK's
 * callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.support.app;

import android.os.Handler;

import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.IristickConnection2;
import com.iristick.smartglass.core.IristickManager;

/** App-wide access to the Iristick connection. */
public final class IristickApp {
    private IristickApp() {
    }

    public static void registerConnectionListener(IristickConnection2 listener, Handler handler) {
        IristickManager.getInstance().bind(listener, null, handler);
    }

    public static void unregisterConnectionListener(IristickConnection2 listener) {
        IristickManager.getInstance().unbind(listener);
    }

    /** The connected headset, or null. */
    public static Headset getHeadset() {
        return IristickManager.getInstance().getHeadset();
    }
}
