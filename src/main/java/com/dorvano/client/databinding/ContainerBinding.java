/*
 * Binds a layout whose only named view is a frame container inside a relative-layout root. The
 * root is held privately and the frame is handed to the base. invalidateAll sets the single dirty
 * bit and requests a rebind, and executeBindings only clears it, since no data is bound.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class ContainerBinding extends ContainerBindingBase {

    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
    }

    public ContainerBinding(View bindingComponent) {
        // 2 slots: the root at 0 and R.id.container at 1.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 2, sIncludes, sViewsWithIds));
    }
    private ContainerBinding(View bindingComponent, Object[] views) {

        super(null, bindingComponent, (FrameLayout) views[1]);
        this.mboundView0 = (RelativeLayout) views[0];
        // Clears the root's layout tag before setRootTag attaches this binding to it.
        this.mboundView0.setTag(null);
        setRootTag(bindingComponent);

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
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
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
