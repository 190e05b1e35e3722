/*
 * Binds a drawer layout whose root is the DrawerLayout itself. mapBindings fills an eight-slot
 * array, with slot 0 as the root and slots 2 to 7 coming from the id table. The constructor casts
 * these into the base fields and wraps the top bar. One dirty-flag long tracks pending rebinds:
 * m() sets it to 1 and requests a rebind, h() clears it, and l() reports it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;

import viewbinding.ChatSettingsViews;

public final class DrawerBinding extends DrawerBaseBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final RelativeLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids start at slot 2. Slot 1 has no id entry, yet it is still read below as the
        // RelativeLayout rootLayout.
        sViewsWithIds.put(R.id.topBar, 2);
        sViewsWithIds.put(R.id.root_view_container, 3);
        sViewsWithIds.put(R.id.action_bar_alert, 4);
        sViewsWithIds.put(R.id.action_bar_alert_text, 5);
        sViewsWithIds.put(R.id.overlay, 6);
        sViewsWithIds.put(R.id.drawer_menu, 7);
    }

    public DrawerBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 8, sIncludes, sViewsWithIds));
    }

    private DrawerBinding(View root, Object[] objects) {
        // activityIndicatorView is filled from slot 6, the view with id overlay. topBar is null
        // when slot 2 is empty, and otherwise wraps that view.
        super(null, root, (FrameLayout) objects[4], (TextView) objects[5], (DrawerLayout) objects[0],
                (RecyclerView) objects[7], (ActivityIndicatorView) objects[6], (FrameLayout) objects[3],
                (objects[2] != null) ? ChatSettingsViews.bind((View) objects[2]) : null);
        mDirtyFlags = -1L;

        this.drawerLayout.setTag(null);
        rootLayout = (RelativeLayout) objects[1];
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
