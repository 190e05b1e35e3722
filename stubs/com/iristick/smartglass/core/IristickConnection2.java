/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.IristickConnection2
 * (a device SDK that no registry serves). A plain stand-in that lets the app's code run: no
 * glasses are connected unless a test connects them through IristickManager.connect(...); then the
 * SDK's callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core;

/** Told of the Iristick service and of the devices connecting and disconnecting. */
public abstract class IristickConnection2 {
    public void onIristickServiceInitialized(IristickBinding binding) {
    }

    public void onIristickServiceError(int error) {
    }

    public void onGlobalStateChanged(int state) {
    }

    public void onPocketUnitConnected(PocketUnit pocketUnit) {
    }

    public void onPocketUnitDisconnected(PocketUnit pocketUnit) {
    }

    public void onHeadsetConnected(Headset headset) {
    }

    public void onHeadsetDisconnected(Headset headset) {
    }
}
