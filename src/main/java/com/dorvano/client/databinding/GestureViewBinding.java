/*
 * Binds a layout holding a container frame and a gesture view. mapBindings finds them by id in
 * slots 1 and 2 of a three-slot array, with the RelativeLayout root in slot 0. The dirty-flag long
 * is set to 1 by m(), which then requests a rebind; h() resets it and l() tests it for nonzero.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorvano.client.R;

public final class GestureViewBinding extends ContainerGestureBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final RelativeLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container_view, 1);
        sViewsWithIds.put(R.id.gesture_view, 2);
    }

    public GestureViewBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 3, sIncludes, sViewsWithIds));
    }

    private GestureViewBinding(View root, Object[] objects) {
        // gestureView is cast only to View, so a view of any type with that id fits.
        super(null, root, (FrameLayout) objects[1], (View) objects[2]);
        mDirtyFlags = -1L;

        rootLayout = (RelativeLayout) objects[0];
        rootLayout.setTag(null);

        setRootTag(root);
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
