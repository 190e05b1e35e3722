package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * The steps around capturing a picture during a meeting: kind 0 logs the start, any other kind
 * logs the end and gives the toolbar back to the user (it is disabled while the picture is taken).
 */
public final class CaptureLogBlock implements Blocks.Block {
    public final int kind;
    public final LogTagSupplier logTag;
    public final String method;
    public final WeakReference activityRef;

    public CaptureLogBlock(int kind, LogTagSupplier logTag, String method, WeakReference activityRef) {
        this.kind = kind;
        this.logTag = logTag;
        this.method = method;
        this.activityRef = activityRef;
    }

    @Override
    public void b() {
        if (kind == 0) {
            Logger2.info(logTag, "Capturing picture. [" + method + "]");
            return;
        }
        Logger2.info(logTag, "Capturing picture done. [" + method + "]");
        CallActivity activity = (CallActivity) activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(() -> activity.setToolbarEnabled(true));
        }
    }
}
