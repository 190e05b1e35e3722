/*
 * Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableException (Google Play Services
 * for AR, which no registry serves). A plain stand-in that lets the app's code run: ARCore counts
 * as installed only when its package (com.google.ar.core) is installed on the device.
 */
package com.google.ar.core.exceptions;

/** ARCore cannot be used. */
public class UnavailableException extends RuntimeException {
    public UnavailableException(String message) {
        super(message);
    }
}
