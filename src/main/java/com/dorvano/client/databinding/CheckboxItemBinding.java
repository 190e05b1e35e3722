/*
 * Binds a checkbox-row layout. mapBindings puts the root in slot 0, the checkbox in slot 1 and the
 * label in slot 2, and the constructor hands slots 1 and 2 to the base class. A single dirty-flag
 * long is set by m(), which also requests a rebind; h() clears it and l() tests it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class CheckboxItemBinding extends CheckboxBaseBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.checkbox, 1);
        sViewsWithIds.put(R.id.text_label, 2);
    }

    public CheckboxItemBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 3, sIncludes, sViewsWithIds));
    }

    private CheckboxItemBinding(View root, Object[] objects) {
        super(null, root, (CheckBox) objects[1], (TextView) objects[2]);
        mDirtyFlags = -1L;

        rootLayout = (ConstraintLayout) objects[0];
        rootLayout.setTag(null);

        setRootTag(root);
        // Marks the new binding dirty and requests its first rebind. This replaces the -1 set
        // above with 1.
        m();
    }

    @Override
    public void h() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean l() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void m() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
