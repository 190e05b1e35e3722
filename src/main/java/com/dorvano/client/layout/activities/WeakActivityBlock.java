package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Block pointing to a {@link CustomerActivity} with a weak reference,
 * which runs a block on it while it is still available, or passes it a value.
 */

public final class WeakActivityBlock implements Blocks.Block {

    /**
     * Weak reference to the activity.
     */
    public final WeakReference activityRef;

    /**
     * Discriminator.
     */
    public final int kind;

    /**
     * The value passed to the activity's handleSelection, for blocks made with one.
     */
    public final String value;

    /**
     * Whether this block was made with a value: it then hands the value to handleSelection,
     * whatever its kind.
     */
    private final boolean passesValue;

    /**
     * Designated constructor.
     */
    public WeakActivityBlock(final WeakReference activityRef, final int kind) {

        this.kind = kind;
        this.activityRef = activityRef;
        this.value = null;
        this.passesValue = false;
    }

    public WeakActivityBlock(WeakReference weakReference, String str, int id) {
        this.kind = id;
        this.activityRef = weakReference;
        this.value = str;
        this.passesValue = true;
    }

    @Override
    public final void b() {

        if (this.passesValue) {
            // get() returns null once the activity has been collected. The value is then
            // dropped without any call.
            CustomerActivity customerActivity = (CustomerActivity) this.activityRef.get();
            if (customerActivity != null) {
                customerActivity.handleSelection(this.value);
            }
            return;
        }

        switch (this.kind) {

            // Kind 0 passes the reference itself, so the null check is left to handleQueueReset.
            case 0: {
                final WeakReference activityRef = this.activityRef;
                CustomerActivity.handleQueueReset(activityRef);
                break;
            }
            default: {
                int requestCode = CustomerActivity.REQUEST_CODE;
                // Other kinds dereference now. A collected activity yields null, which is handed
                // on with action 4.
                final CustomerActivity _this = (CustomerActivity) this.activityRef.get();
                Utilities.ifLet(_this, new ActivityDispatchBlock(4), null);
            }
        }
    }
}
