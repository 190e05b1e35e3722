package androidx.camera.extensions;

import android.content.Context;

import androidx.concurrent.futures.b_2;

import e0.ExtensionsConfig;

import v0.CameraExtensions;

/**
 * Initialises camera vendor extensions.
 */
public final class e_2 {
    private e_2() {
    }

    /**
     * No vendor extension library ships with the app, so the extensions end up unavailable and the
     * completer receives them at once.
     */
    public static void f(CameraExtensions extensions, Context context, ExtensionsConfig config, b_2 completer) {
        extensions.available = false;
        completer.b(extensions);
    }
}
