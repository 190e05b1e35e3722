package com.dorvano.client.layout;

import android.content.Context;
import android.content.res.Resources;

import app.dispatch.Logger2;

/**
 * Static helpers that read theme colors from ThemeManager. Each returns null instead of throwing
 * when the lookup fails, so callers must check before unboxing to int.
 */
public abstract class LayoutResourcesFactory {

    //
    // Resources

    public static Integer getBackgroundColor(Context context) {
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        // Only NullPointerException and Resources.NotFoundException are caught and logged, leaving
        // color null; any other exception propagates to the caller.
        try {
            color = ThemeManager.getInstance().getBackgroundColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get background color.");
        }
        return color;
    }

    public static Integer getButtonTextColor(Context context) {
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        try {
            color = ThemeManager.getInstance().getButtonTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get button text color.");
        }
        return color;
    }

    public static Integer getTextColor(Context context) {
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        try {
            color = ThemeManager.getInstance().getTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get text color.");
        }
        return color;
    }

    public static Integer getTitleTextColor(Context context) {
        Integer color = null;
        final String TAG = "LayoutResourcesFactory";

        try {
            color = ThemeManager.getInstance().getTitleTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            Logger2.logWarning(TAG, "Failed to get title text color.");
        }
        return color;
    }
}
