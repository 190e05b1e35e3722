/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.PocketUnit (a device
 * SDK that no registry serves). A plain stand-in that lets the app's code run: no glasses are
 * connected unless a test connects them through IristickManager.connect(...); then the SDK's
 * callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core;

/** The pocket unit the headset is plugged into. */
public class PocketUnit {
    private final String serialNumber;

    public PocketUnit(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
