/*
 * Binds an item row layout with a button view, a container, favorite and info ImageViews, a
 * spacer, and name and address labels. mapBindings fills an eight-slot array, with slot 0 as the
 * RelativeLayout root and slots 1 to 7 coming from the id table. The constructor hands the seven
 * id-mapped views to BaseFooterBinding. m() sets the dirty-flag long to 1 and requests a rebind,
 * h() clears it, and l() tests it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class WearmlItemBinding extends BaseFooterBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final RelativeLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wearml_item_button, 1);
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.favorite_button, 3);
        sViewsWithIds.put(R.id.left_margin_increaser, 4);
        sViewsWithIds.put(R.id.name_label, 5);
        sViewsWithIds.put(R.id.address_label, 6);
        sViewsWithIds.put(R.id.info_button, 7);
    }

    public WearmlItemBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 8, sIncludes, sViewsWithIds));
    }

    private WearmlItemBinding(View root, Object[] objects) {
        // Views are passed in slot order 6, 2, 3, 7, 4, 5, 1; wearml_item_button arrives as a
        // plain View.
        super(null, root, (TextView) objects[6], (ConstraintLayout) objects[2], (ImageView) objects[3],
                (ImageView) objects[7], (Space) objects[4], (TextView) objects[5], (View) objects[1]);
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
