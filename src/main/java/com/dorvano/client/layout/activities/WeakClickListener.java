package com.dorvano.client.layout.activities;

import android.view.View;

import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Click listener pointing to a {@link BaseDrawerActivity} with a weak
 * reference, which runs a block on it while it is still available.
 */

public final class WeakClickListener implements View.OnClickListener {

    /**
     * Weak reference to the activity.
     */
    public final WeakReference viewRef;

    /**
     * Discriminator.
     */
    public final int kind;

    /**
     * Designated constructor.
     */
    public WeakClickListener(final WeakReference selectionRef, final int kind) {

        this.kind = kind;
        this.viewRef = selectionRef;
    }

    @Override
    public final void onClick(View v) {

        // The activity may already have been collected, so the value handed to Utilities.i can be
        // null. Kind 0 passes action 23 and every other kind passes 24.
        switch (this.kind) {

            case 0: {
                final BaseDrawerActivity _this = (BaseDrawerActivity) this.viewRef.get();
                Utilities.ifLet(_this, new ActivityDispatchBlock(23), null);
                break;
            }
            default: {
                final BaseDrawerActivity _this = (BaseDrawerActivity) this.viewRef.get();
                Utilities.ifLet(_this, new ActivityDispatchBlock(24), null);
            }
        }
    }
}
