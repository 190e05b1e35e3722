/*
 * Binds the bandwidth bar layout. mapBindings fills a 5-slot array from the view tree, and the
 * private constructor passes slots 1 to 4 to the base and keeps slot 0, the root, privately. The
 * dirty state is one bit: invalidateAll sets it and executeBindings clears it, having nothing else
 * to apply.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class BandwidthBinding extends BandwidthBindingBase {

    private long mDirtyFlags = -1;
    /**
     * Root of the layout, held privately because the base exposes only the four inner views.
     */
    private final ConstraintLayout mboundView0;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.filled_area, 1);
        sViewsWithIds.put(R.id.empty_area, 2);
        sViewsWithIds.put(R.id.bandwidth_divider_left, 3);
        sViewsWithIds.put(R.id.bandwidth_divider_right, 4);
    }

    public BandwidthBinding(View bindingComponent) {
        // 5 slots: the root at 0 and the four ids at 1 to 4.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 5, sIncludes, sViewsWithIds));
    }
    private BandwidthBinding(View bindingComponent, Object[] views) {

        // Slot 3 goes to leftDivider and slot 4 to rightDivider, matching their ids in
        // sViewsWithIds.
        super(null, bindingComponent, (View) views[3], (View) views[4], (View) views[2], (Space) views[1]);
        this.mboundView0 = (ConstraintLayout) views[0];
        // Clears the root's layout tag before setRootTag attaches this binding to it.
        this.mboundView0.setTag(null);
        setRootTag(bindingComponent);

        // Schedules the first binding pass; until it runs, hasPendingBindings reports true.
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
            mDirtyFlags = 0;
        }
    }

}
