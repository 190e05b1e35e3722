package com.dorvano.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.dorvano.client.R;
import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Locale;
import java.util.UUID;

/**
 * Provides device-related utility functions.
 */
public abstract class Device {

    /**
     * The manufacturer of the device.
     */
    public static final String MANUFACTURER;

    /**
     * The model of the device.
     */
    public static final String MODEL;

    /**
     * A display name of the device.
     * If possible, this follows the pattern: "<manufacturer> <model>", (e.g., "HTC myTouch 4G").
     */
    public static final String NAME;

    /**
     * A random identifier, generated each time this class is loaded.
     */
    public static final String UNIQUE_ID;

    static {
        // This runs once, when the class loads.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name;
        // This avoids repeating the brand when the model already includes it. Manufacturer "HTC"
        // with model "HTC One" gives "HTC One", not "HTC HTC One". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            name = model;
        } else {
            name = String.format(Locale.getDefault(), "%s %s", manufacturer, model);
        }
        // Trimming happens after name is built, so name is composed from the untrimmed values.
        MANUFACTURER = Utilities.replaceIfNull(manufacturer, "").trim();
        MODEL = Utilities.replaceIfNull(model, "").trim();
        NAME = Utilities.replaceIfNull(name, "").trim();
        // The ID is new for every process, so it cannot identify the device across launches.
        UNIQUE_ID = UUID.randomUUID().toString();
    }

    /**
     *
     * @param context The {@link Context}.
     * @return Whether the device is a tablet.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Checks whether the specified chrome version reaches the minimum version.
     * @param versionString The version.
     * @param minChromeVersion The minimum version.
     * @return Whether the specified version is valid.
     */
    private static boolean checkChromeVersion(String versionString, int minChromeVersion) {
        // A non-numeric version is logged and counts as too old.
        boolean versionOK = false;
        try {
            int chromeVersion = Integer.parseInt(versionString);
            versionOK = chromeVersion >= minChromeVersion;
        } catch (NumberFormatException exception) {
            Logger.logDebug(Device.class, "Failed to retrieve chrome version: parsing error.",
                    exception);
        }
        return versionOK;
    }

    /**
     *
     * @param context The {@link Context}.
     * @return The {@link PackageInfo} for the chrome package, or <code>null</code> if it does not
     * exist.
     */
    @Nullable
    private static PackageInfo getChromeInfo(Context context) {
        PackageInfo chromeInfo;
        try {
            // Flag 0 requests only basic package info. A package that is not installed yields
            // null, not an exception.
            chromeInfo = context.getPackageManager().getPackageInfo("com.android.chrome", 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.logDebug(Device.class, "Failed to retrieve chrome info: package not found.",
                    exception);
            chromeInfo = null;
        }
        return chromeInfo;
    }

    /**
     *
     * @param context The {@link Context}.
     * @return Whether the chrome package is installed.
     */
    public static boolean isChromeInstalled(Context context) {
        return isChromeInstalled(context, null);
    }

    /**
     *
     * @param context The {@link Context}.
     * @param minChromeVersion The minimum acceptable chrome version.
     * @return Whether the chrome package is installed.
     */
    public static boolean isChromeInstalled(Context context, @Nullable Integer minChromeVersion) {
        PackageInfo chromeInfo = getChromeInfo(context);
        if (chromeInfo == null) {
            return false;
        }
        // A null minimum accepts any installed version.
        if (minChromeVersion == null) {
            return true;
        }
        String chromeVersion = chromeInfo.versionName;
        // Only the major number is compared: "120.0.6099.43" becomes "120". A name without a dot
        // is parsed whole.
        int separator = chromeVersion.indexOf(".");
        if (separator >= 0) {
            chromeVersion = chromeVersion.substring(0, separator);
        }
        return checkChromeVersion(chromeVersion, minChromeVersion);
    }

}
