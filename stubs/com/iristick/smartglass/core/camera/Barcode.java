/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.camera.Barcode (a
 * device SDK that no registry serves). A plain stand-in that lets the app's code run: no glasses
 * are connected unless a test connects them through IristickManager.connect(...); then the SDK's
 * callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core.camera;

/** A barcode read by the camera's post-processing. */
public class Barcode {
    private final String value;

    public Barcode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
