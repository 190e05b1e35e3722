/*
 * Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
 * (Google Play Services for AR, which no registry serves). A plain stand-in that lets the app's
 * code run: ARCore counts as installed only when its package (com.google.ar.core) is installed on
 * the device.
 */
package com.google.ar.core.exceptions;

/** The device does not support ARCore. */
public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException() {
        super("This device is not compatible with ARCore.");
    }
}
