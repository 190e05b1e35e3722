/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.IristickBinding (a
 * device SDK that no registry serves). A plain stand-in that lets the app's code run: no glasses
 * are connected unless a test connects them through IristickManager.connect(...); then the SDK's
 * callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core;

/** A live binding to the Iristick service. */
public class IristickBinding {
    private final IristickManager manager;

    IristickBinding(IristickManager manager) {
        this.manager = manager;
    }

    public int getGlobalState() {
        return manager.getGlobalState();
    }
}
