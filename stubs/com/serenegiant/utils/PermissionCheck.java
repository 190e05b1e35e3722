/*
 * Stand-in for com.serenegiant.utils.PermissionCheck (serenegiant's common library, which no
 * registry serves). Only what the app's code calls.
 */
package com.serenegiant.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** Permission checks. */
public final class PermissionCheck {
    private PermissionCheck() {
    }

    /** Whether this app holds the permission; a null context or permission never does. */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
