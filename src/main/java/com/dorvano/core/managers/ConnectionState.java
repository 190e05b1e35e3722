/*
 * Thread-safe connected flag whose setter calls v with a FlagOption only when the stored value
 * actually changes.
 */
package com.dorvano.core.managers;

import app.bridge.FlagOption;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ConnectionState extends BaseObserver {

    private boolean connected;

    public ConnectionState(Object obj) {
        super(obj);
    }

    public final synchronized boolean isConnected() {
        return this.connected;
    }

    public final synchronized void setConnected(boolean z) {
        // Setting the same value twice in a row makes no second call to v.
        if (this.connected != z) {
            this.connected = z;
            v(new FlagOption(z, 7), null);
        }
    }
}
