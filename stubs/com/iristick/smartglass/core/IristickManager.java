/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.IristickManager (a
 * device SDK that no registry serves). A plain stand-in that lets the app's code run: no glasses
 * are connected unless a test connects them through IristickManager.connect(...); then the SDK's
 * callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connection to the Iristick service. Binding a listener tells it the service is ready and
 * the current state, and then each device that connects or disconnects. The service runs with no
 * device attached; connect(...) attaches a pocket unit and headset, disconnect() detaches them.
 */
public class IristickManager {
    public static final int GLOBAL_STATE_DISCONNECTED = 0;
    public static final int GLOBAL_STATE_CONNECTING = 1;
    public static final int GLOBAL_STATE_POCKET_CONNECTED = 2;
    public static final int GLOBAL_STATE_HEADSET_CONNECTED = 3;

    private static final IristickManager instance = new IristickManager();

    private final Map<IristickConnection2, Handler> listeners = new LinkedHashMap<>();
    private final IristickBinding binding = new IristickBinding(this);
    private int globalState = GLOBAL_STATE_DISCONNECTED;
    private PocketUnit pocketUnit;
    private Headset headset;

    public static IristickManager getInstance() {
        return instance;
    }

    public synchronized void bind(IristickConnection2 connection, Context context, Handler handler) {
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        if (listeners.put(connection, target) != null) {
            return;
        }
        PocketUnit unit = pocketUnit;
        Headset set = headset;
        target.post(() -> {
            connection.onIristickServiceInitialized(binding);
            if (unit != null) {
                connection.onPocketUnitConnected(unit);
            }
            if (set != null) {
                connection.onHeadsetConnected(set);
            }
        });
    }

    public synchronized void unbind(IristickConnection2 connection) {
        listeners.remove(connection);
    }

    public synchronized int getGlobalState() {
        return globalState;
    }

    public synchronized Headset getHeadset() {
        return headset;
    }

    /** Attaches a pocket unit with its headset, as when the glasses are plugged in. */
    public synchronized void connect(PocketUnit unit, Headset set) {
        disconnect();
        setGlobalState(GLOBAL_STATE_CONNECTING);
        pocketUnit = unit;
        for (Map.Entry<IristickConnection2, Handler> entry : listeners.entrySet()) {
            IristickConnection2 connection = entry.getKey();
            entry.getValue().post(() -> connection.onPocketUnitConnected(unit));
        }
        setGlobalState(GLOBAL_STATE_POCKET_CONNECTED);
        if (set != null) {
            headset = set;
            for (Map.Entry<IristickConnection2, Handler> entry : listeners.entrySet()) {
                IristickConnection2 connection = entry.getKey();
                entry.getValue().post(() -> connection.onHeadsetConnected(set));
            }
            setGlobalState(GLOBAL_STATE_HEADSET_CONNECTED);
        }
    }

    /** Detaches the glasses: the headset goes first, then the pocket unit. */
    public synchronized void disconnect() {
        Headset set = headset;
        PocketUnit unit = pocketUnit;
        headset = null;
        pocketUnit = null;
        if (set != null) {
            set.detach();
        }
        for (Map.Entry<IristickConnection2, Handler> entry : listeners.entrySet()) {
            IristickConnection2 connection = entry.getKey();
            entry.getValue().post(() -> {
                if (set != null) {
                    connection.onHeadsetDisconnected(set);
                }
                if (unit != null) {
                    connection.onPocketUnitDisconnected(unit);
                }
            });
        }
        setGlobalState(GLOBAL_STATE_DISCONNECTED);
    }

    private void setGlobalState(int state) {
        if (globalState == state) {
            return;
        }
        globalState = state;
        for (Map.Entry<IristickConnection2, Handler> entry : listeners.entrySet()) {
            IristickConnection2 connection = entry.getKey();
            entry.getValue().post(() -> connection.onGlobalStateChanged(state));
        }
    }
}
