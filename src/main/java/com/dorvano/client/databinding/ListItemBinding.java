/*
 * Binds a list-row layout. mapBindings puts the row's root in slot 0 and the avatar, title, text
 * and disclosure views in slots 1 to 4 of a five-slot array. The root goes to the public base
 * field rootLayout instead of a private one. m() sets the dirty-flag long to 1 and requests a
 * rebind, h() clears it, and l() reports whether it is nonzero.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class ListItemBinding extends ListItemBaseBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.text, 3);
        sViewsWithIds.put(R.id.disclosure, 4);
    }

    public ListItemBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 5, sIncludes, sViewsWithIds));
    }

    private ListItemBinding(View root, Object[] objects) {
        // Arguments follow the base constructor's order, not slot order: 1, 0, 4, 3, 2.
        super(null, root, (ImageView) objects[1], (ConstraintLayout) objects[0], (ImageView) objects[4],
                (TextView) objects[3], (TextView) objects[2]);
        mDirtyFlags = -1L;

        this.rootLayout.setTag(null);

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
