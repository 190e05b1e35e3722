/*
 * Stand-in for ARCore's com.google.ar.core.ArCoreApk (Google Play Services for AR, which no
 * registry serves). A plain stand-in that lets the app's code run: ARCore counts as installed only
 * when its package (com.google.ar.core) is installed on the device.
 */
package com.google.ar.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

/** Whether ARCore is installed, and the request to install it. */
public class ArCoreApk {
    public enum Availability {
        UNKNOWN_ERROR, UNKNOWN_CHECKING, UNKNOWN_TIMED_OUT, UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_NOT_INSTALLED, SUPPORTED_APK_TOO_OLD, SUPPORTED_INSTALLED;

        public boolean isSupported() {
            return this == SUPPORTED_NOT_INSTALLED || this == SUPPORTED_APK_TOO_OLD || this == SUPPORTED_INSTALLED;
        }
    }

    public enum InstallStatus { INSTALLED, INSTALL_REQUESTED }

    private static final String PACKAGE = "com.google.ar.core";
    private static final ArCoreApk instance = new ArCoreApk();
    private boolean installRequested;

    public static ArCoreApk getInstance() {
        return instance;
    }

    public Availability checkAvailability(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return Availability.SUPPORTED_INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            return Availability.SUPPORTED_NOT_INSTALLED;
        }
    }

    /**
     * INSTALLED when ARCore is there. Otherwise the store page is opened and INSTALL_REQUESTED
     * returned; asked again without the user's request after that, the user has declined.
     */
    public synchronized InstallStatus requestInstall(Activity activity, boolean userRequestedInstall)
            throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
        Availability availability = checkAvailability(activity);
        if (availability == Availability.SUPPORTED_INSTALLED) {
            installRequested = false;
            return InstallStatus.INSTALLED;
        }
        if (!availability.isSupported()) {
            throw new UnavailableDeviceNotCompatibleException();
        }
        if (installRequested && !userRequestedInstall) {
            installRequested = false;
            throw new UnavailableUserDeclinedInstallationException();
        }
        installRequested = true;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
        } catch (ActivityNotFoundException e) {
            installRequested = false;
            throw new UnavailableDeviceNotCompatibleException();
        }
        return InstallStatus.INSTALL_REQUESTED;
    }
}
