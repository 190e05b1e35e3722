/*
 * Relays WebRTC renderer events to a CallActivity held by a weak reference, and does nothing once
 * the activity has been collected.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import java.lang.ref.WeakReference;

import org.webrtc.RendererCommon;

public final class RendererEventsListener implements RendererCommon.RendererEvents {

    final CallActivity activity;
    final WeakReference activityRef;

    public RendererEventsListener(CallActivity callActivity, WeakReference weakReference) {
        this.activity = callActivity;
        this.activityRef = weakReference;
    }

    @Override
    public final void onFirstFrameRendered() {
        CallActivity activity = (CallActivity) this.activityRef.get();
        if (activity != null) {
            // Type 24 has no branch of its own in ActivityActionRunnable2, so the first frame
            // leads to updateLayout on the UI thread.
            activity.runOnUiThread(new ActivityActionRunnable2(activity, 24));
        }
    }

    @Override
    public final void onFrameResolutionChanged(int width, int height, int rotation) {
        CallActivity activity = (CallActivity) this.activityRef.get();
        if (activity != null) {
            // Float division, so 1280x720 gives about 1.78. Rotation is not applied, and a zero
            // height yields infinity or NaN. Unlike the first-frame path, this calls the activity
            // directly without posting to the UI thread.
            activity.setVideoAspectRatio((float) width / height);
        }
    }
}
