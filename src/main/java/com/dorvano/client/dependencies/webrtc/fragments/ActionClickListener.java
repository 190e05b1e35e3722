/*
 * Runs one of several speech-dialog actions on click, chosen by taskType. Cases 0 to 2 expect
 * target to be a WeakReference to a SpeechDialogFragment, and case 0 does nothing once the
 * fragment is collected. Any other value expects the fragment itself; a target of the wrong type
 * throws ClassCastException on click.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.View;

import com.dorvano.client.dependencies.webrtc.activities.ActionCallback;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ActionClickListener implements
        View.OnClickListener {
    public final int taskType;
    public final Object target;

    public ActionClickListener(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (taskType) {
            case 0:
                {
                    SpeechDialogFragment speechDialog = (SpeechDialogFragment) ( (WeakReference)target).get();
                    if (speechDialog != null) {
                        speechDialog.submitEdit();
                        return;
                    }
                    return;
                }
            case 1:
                // The fragment, possibly null once collected, goes to Utilities.ifLet with an
                // ActionCallback built from 8; case 2 does the same with 7.
                Utilities.ifLet(  (SpeechDialogFragment) ((WeakReference) target).get(), new ActionCallback(
                        8), null);
                return;
            case 2:
                Utilities.ifLet( (SpeechDialogFragment) ((WeakReference)target).get(), new ActionCallback(
                        7),null);
                return;
            default:
                // This fallback holds the fragment strongly, unlike the weakly held cases above.
                SpeechDialogFragment speechDialog = (SpeechDialogFragment)target;

                SpeechDialogFragment.startEditing(speechDialog);
        }
    }
}
