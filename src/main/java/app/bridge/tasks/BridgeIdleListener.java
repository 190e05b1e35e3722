/*
 * Abstract listener that joins the bridge's idle debug callback with BridgeListener and adds an
 * onIdle hook that subclasses must implement.
 */
package app.bridge.tasks;

import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;

import listeners.BridgeListener;

public abstract class BridgeIdleListener implements NotThreadSafeBridgeIdleDebugListener, BridgeListener {
    public abstract void onIdle();
}
