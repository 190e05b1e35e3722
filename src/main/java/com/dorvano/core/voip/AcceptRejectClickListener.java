/*
 * Click listener shared by the accept and reject buttons of the call screen. It keeps the call
 * activity only through a weak reference. On each click it passes whatever that reference yields
 * to Utilities.ifLet, with a MultiRoleHandler whose mode (3 or 4) depends on the stored action.
 */
package com.dorvano.core.voip;

import android.view.View;

import com.dorvano.core.utilities.MultiRoleHandler;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class AcceptRejectClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Weak, so a listener held by a button does not keep a finished activity reachable.
     */
    public final WeakReference activityRef;

    public AcceptRejectClickListener(WeakReference ref, int action) {
        this.action = action;
        this.activityRef = ref;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Reference activityRef = this.activityRef;

        // Action 0 belongs to the accept button, any other to the reject button.
        switch (action) {
            case 0:
                Utilities.ifLet((VoIPCallActivity) activityRef.get(), new MultiRoleHandler(3), null);
                return;
            default:
                Utilities.ifLet((VoIPCallActivity) activityRef.get(), new MultiRoleHandler(4), null);
                return;
        }
    }
}
