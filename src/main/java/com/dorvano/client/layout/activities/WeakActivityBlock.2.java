package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Passes a value to a weakly referenced customer activity, if it still exists.
 */
public final class WeakActivityBlock implements Blocks.Block {
    public final int id;
    /**
     * A weak reference, so a pending block does not keep a finished activity from being collected.
     */
    public final WeakReference reference;
    public final String value;

    public WeakActivityBlock(WeakReference weakReference, String str, int id) {
        this.id = id;
        this.reference = weakReference;
        this.value = str;
    }

    @Override
    public final void b() {
        int id = this.id;
        String value = this.value;
        Reference reference = this.reference;
        // Every id ends in handleSelection(value). The id does not change the effect.
        switch (id) {
            case 0: {
                int i = CustomerActivity.NONE;
                // get() returns null once the activity has been collected. The value is then
                // dropped without any call.
                CustomerActivity customerActivity = (CustomerActivity) reference.get();
                if (customerActivity != null) {
                    customerActivity.handleSelection(value);
                }
                return;
            }
            case 1: {
                int i = CustomerActivity.NONE;
                CustomerActivity customerActivity = (CustomerActivity) reference.get();
                if (customerActivity != null) {
                    int i1 = CustomerActivity.NONE;
                    customerActivity.handleSelection(value);
                }
                return;
            }
            default: {
                int i = CustomerActivity.NONE;
                CustomerActivity customerActivity = (CustomerActivity) reference.get();
                if (customerActivity != null) {
                    int i1 = CustomerActivity.NONE;
                    customerActivity.handleSelection(value);
                }
                return;
            }
        }
    }
}
