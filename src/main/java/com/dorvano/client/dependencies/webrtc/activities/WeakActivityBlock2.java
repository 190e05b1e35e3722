/*
 * Sets one on/off option on a CallActivity when run, with the code choosing the option. Codes 0
 * and 1 expect target to be a WeakReference and do nothing once it no longer holds an activity.
 * Other codes expect target to be the CallActivity itself.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.AssistanceMode;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class WeakActivityBlock2 implements Blocks.Block {
    public final Object target;
    public final boolean enabled;
    public final int action;

    public WeakActivityBlock2(Object target, boolean enabled, int action) {
        this.action = action;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void b() {
        boolean isEnabled = enabled;
        switch (action) {
            case 0:
                // target is unwrapped as a WeakReference here, so codes 0 and 1 must be given a
                // WeakReference, not the activity.
                CallActivity getActivity = (CallActivity) ((WeakReference) target).get();
                if (getActivity != null) getActivity.setModeEnabled(AssistanceMode.BARCODE_SCANNING, isEnabled);
                break;

            case 1:
                CallActivity getActivity2 = (CallActivity) ((WeakReference) target).get();
                if (getActivity2 != null) getActivity2.setCaptureEnabled(isEnabled);
                break;

            default:
                // Here target is cast straight to CallActivity with no null check.
                CallActivity.applyFreezeEnabled((CallActivity) target, isEnabled);
                break;
        }
    }
}
