/*
 * Applies a requested capture zoom to a CallActivity held through a WeakReference, and does
 * nothing once the reference no longer holds an activity.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

import app.dispatch.Logger2;

public final class ZoomFactorBlock implements Blocks.Block {
    public final WeakReference activity;
    public final float zoomPercentage;

    public ZoomFactorBlock(WeakReference activity, float zoomPercentage) {
        this.activity = activity;
        this.zoomPercentage = zoomPercentage;
    }

    @Override
    public final void b() {
        CallActivity getActivity = (CallActivity) activity.get();
        if (getActivity != null) {
            // Clamps the request to [0, 1]; for example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
            float f = Math.min(Math.max(zoomPercentage, 0.0F), 1.0F);
            // Logging and updateCaptureZoom run only when the clamped value differs from the
            // stored one, so repeating the same request does nothing.
            if (getActivity.zoomFactor != f) {
                Logger2.logDebug(getActivity, "Setting capture zoom factor percentage to '" + f + "'.");
                getActivity.zoomFactor = f;
                getActivity.updateCaptureZoom();
            }
        }
    }
}
