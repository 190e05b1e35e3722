/*
 * Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
 * (Google Play Services for AR, which no registry serves). A plain stand-in that lets the app's
 * code run: ARCore counts as installed only when its package (com.google.ar.core) is installed on
 * the device.
 */
package com.google.ar.core.exceptions;

/** The user did not install ARCore when asked. */
public class UnavailableUserDeclinedInstallationException extends UnavailableException {
    public UnavailableUserDeclinedInstallationException() {
        super("The user declined the installation of ARCore.");
    }
}
