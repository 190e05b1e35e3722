package com.dorvano.core.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvano.core.managers.CompositeBlock;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. Each request gets its own request code; the screen hands its
 * onRequestPermissionsResult here, and the request's block receives the results once, as a map
 * from permission to granted. Permissions granted already are not requested again, and count as
 * granted in the results.
 */
public final class PermissionUtils {
    private static final int FIRST_REQUEST_CODE = 0x7A00;
    private static final Map<Integer, Hook<Blocks.BlockWithObject<Map<String, Boolean>>>> pending = new HashMap<>();
    private static final Map<Integer, HashMap<String, Boolean>> pendingResults = new HashMap<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private PermissionUtils() {
    }

    /**
     * The permissions an assistance needs: camera and microphone, and Bluetooth headsets from
     * API 31.
     */
    public static List<String> getAssistancePermissions() {
        List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        if (Build.VERSION.SDK_INT >= 31) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return permissions;
    }

    /**
     * The block hears whether the permission is granted.
     */
    public static void requestPermission(Activity activity, String permission, Blocks.BlockWithBoolean block) {
        request(activity, new ArrayList<>(Arrays.asList(permission)), new CompositeBlock(block, 13, permission));
    }

    /**
     * The block hears whether every assistance permission is granted.
     */
    public static void requestPermissions(Activity activity, Blocks.BlockWithBoolean block) {
        List<String> permissions = getAssistancePermissions();
        request(activity, permissions, new CompositeBlock(permissions, 14, block));
    }

    private static void request(Activity activity, List<String> permissions, Blocks.BlockWithObject<Map<String, Boolean>> block) {
        HashMap<String, Boolean> results = new HashMap<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            results.put(permission, granted);
            if (!granted) {
                missing.add(permission);
            }
        }
        Hook<Blocks.BlockWithObject<Map<String, Boolean>>> hook = new Hook<>(block);
        if (missing.isEmpty()) {
            deliverResults(hook, results, block);
            return;
        }
        int requestCode;
        synchronized (pending) {
            requestCode = nextRequestCode++;
            pending.put(requestCode, hook);
            pendingResults.put(requestCode, results);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Results of requests made elsewhere are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Hook<Blocks.BlockWithObject<Map<String, Boolean>>> hook;
        HashMap<String, Boolean> results;
        synchronized (pending) {
            hook = pending.remove(requestCode);
            results = pendingResults.remove(requestCode);
        }
        if (hook == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        Blocks.BlockWithObject<Map<String, Boolean>> block = hook.get();
        deliverResults(hook, results, block);
    }

    /**
     * The block runs only while the hook still holds it, so a request is answered once.
     */
    public static void deliverResults(Hook hook, HashMap results, Blocks.BlockWithObject block) {
        if (hook.get() == null) {
            return;
        }
        hook.set(null);
        block.a_5(results);
    }
}
