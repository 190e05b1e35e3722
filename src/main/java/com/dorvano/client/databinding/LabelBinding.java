package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

/**
 * Single-label layout, with the ConstraintLayout root at index 0 and the label at 1.
 */
public final class LabelBinding extends LabelBindingBase {

    private long mDirtyFlags = -1;
    private final ConstraintLayout mboundView0;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.label, 1);
    }

    public LabelBinding(View bindingComponent) {
        // 2 covers indices 0 and 1.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 2, sIncludes, sViewsWithIds));
    }
    private LabelBinding(View bindingComponent, Object[] views) {

        super(null, bindingComponent, (TextView) views[1]);
        this.mboundView0 = (ConstraintLayout) views[0];
        this.mboundView0.setTag(null);
        setRootTag(bindingComponent);

        // Sets the only dirty flag, so hasPendingBindings returns true until the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no data expressions, so executing just clears the flag.
            mDirtyFlags = 0;
        }
    }

}
