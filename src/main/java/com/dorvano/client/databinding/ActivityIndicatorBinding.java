/*
 * Binds an inflated activity-indicator layout to its view references. mapBindings gathers the
 * views into a four-slot array, and the private constructor casts them into the base fields. One
 * long of dirty flags records whether a rebind is pending: m() sets it and requests a rebind, h()
 * clears it, and l() tests it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;

import viewbinding.ChatSettingsViews;

public final class ActivityIndicatorBinding extends ActivityIndicatorBaseBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final RelativeLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers are indexes into the array mapBindings returns, and the constructor reads
        // slot 0 as the root, so the size 4 covers slots 0 to 3.
        sViewsWithIds.put(R.id.topBar, 1);
        sViewsWithIds.put(R.id.pref_container, 2);
        sViewsWithIds.put(R.id.activity_indicator_view, 3);
    }

    public ActivityIndicatorBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityIndicatorBinding(View root, Object[] objects) {
        // topBar is null if slot 1 came back empty; otherwise that view is wrapped with
        // ChatSettingsViews.bind.
        super(null, root, (ActivityIndicatorView) objects[3], (FrameLayout) objects[2],
                (objects[1] != null) ? ChatSettingsViews.bind((View) objects[1]) : null);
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
