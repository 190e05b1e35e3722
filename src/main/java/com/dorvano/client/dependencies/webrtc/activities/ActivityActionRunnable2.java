/*
 * Runs one of a fixed set of UI updates on a CallActivity, chosen by the integer type fixed at
 * construction, so callers can hand a single Runnable to runOnUiThread. Each case only calls into
 * the activity, its speech controller or its assistance fragment and then returns; nothing is kept
 * between runs. Types 0 to 23 have their own branches. Any other value, such as the 24 that
 * RendererEventsListener posts on the first rendered frame, falls through to updateLayout.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;
import android.view.View;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;

import dialogs.DialogButton;
import dialogs.Dialogs;
import app.dispatch.Logger2;

public final class ActivityActionRunnable2 implements Runnable {

    public final int type;
    public final CallActivity activity;

    public ActivityActionRunnable2(CallActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.activity.speechController.setListening(true);
                return;
            case 1:
                this.activity.speechController.setBusy(false);
                return;
            case 2: {
                CallActivity activity = this.activity;
                View view = activity.overlayView;
                if (view != null) {
                    // 8 and 0 are View.GONE and View.VISIBLE, so the overlay is taken out of the
                    // layout while overlayHidden is set; a null overlayView makes this case a
                    // no-op.
                    view.setVisibility(activity.overlayHidden ? 8 : 0);
                    return;
                }
                return;
            }
            case 3:
                this.activity.setConnected(false);
                // The disconnect is applied before logging, and the log line calls
                // meeting.getState(), so meeting must be non-null when this type runs.
                Logger2.info(this.activity, "STATE " + "WEBRTC ICE disconnected. Meeting is: " + this.activity.meeting.getState().toString());
                return;
            case 4:
                // Layout is recomputed first, so the video views and toolbar refreshed after it
                // see the new layout.
                this.activity.updateLayout();
                this.activity.updateVideoViews();
                this.activity.updateToolbar();
                return;
            case 5:
                this.activity.updateControls();
                return;
            case 6:
                this.activity.updateIndicators();
                return;
            case 7:
                this.activity.updateVideoViews();
                return;
            case 8:
                this.activity.updateLayout();
                // Leaves full-screen after the layout update and refreshes overlays last, once
                // both have changed.
                this.activity.setFullScreen(false);
                this.activity.updateOverlays();
                return;
            case 9:
                CallActivity.applyPendingLayout(this.activity);
                return;
            case 10:
                CallActivity.applyPendingState(this.activity);
                return;
            case 11:
                // Cases 11, 12, 16 and 17 pass null text. Cases 12, 16 and 17 call
                // updateProgress(null, true), the opposite flag to the photo-sharing cases 14 and
                // 15, which pass a string with false.
                this.activity.showNotice(null);
                return;
            case 12:
                this.activity.updateProgress(null, true);
                return;
            case 13: {
                AssistanceFragment fragment = this.activity.getAssistanceFragment();
                // The assistance fragment may be absent; in that case the sharing state is not
                // pushed anywhere.
                if (fragment != null) {
                    fragment.setSharingState(this.activity.getSharingState());
                    return;
                }
                return;
            }
            case 14: {
                CallActivity activity2 = this.activity;
                activity2.updateProgress(activity2.getString(R.string.operator_assistance_starting_photo_sharing), false);
                return;
            }
            case 15: {
                CallActivity activity2 = this.activity;
                activity2.updateProgress(activity2.getString(R.string.operator_assistance_starting_photo_sharing), false);
                return;
            }
            case 16:
                this.activity.updateProgress(null, true);
                return;
            case 17:
                this.activity.updateProgress(null, true);
                return;
            case 18: {
                Context context = this.activity;
                // The activity serves as the Context for every string, and the alert gets a single
                // OK button with no action attached.
                Dialogs.showAlert(context.getString(R.string.general_error), context.getString(R.string.ar_immersion_failed), null, new DialogButton(context.getString(R.string.general_ok), null), null, 4000, Dialogs.defaultStyle);
                return;
            }
            case 19:
                // The dialog is found by this tag string.
                this.activity.dismissDialog("SpeechPlaybackDialog");
                return;
            case 20:
                this.activity.updateSpeechViews();
                return;
            case 21:
                this.activity.setConnected(true);
                return;
            case 22: {
                AssistanceFragment fragment2 = this.activity.getAssistanceFragment();
                if (fragment2 != null) {
                    fragment2.reset();
                    return;
                }
                return;
            }
            case 23: {
                CallActivity activity3 = this.activity;
                // Speech views are refreshed only while isActive() is true; otherwise the post
                // does nothing.
                if (activity3.isActive()) {
                    activity3.updateSpeechViews();
                    return;
                }
                return;
            }
            default:
                this.activity.updateLayout();
                return;
        }
    }
}
