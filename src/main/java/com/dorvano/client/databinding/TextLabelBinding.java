/*
 * Binds a single-label layout. mapBindings fills a two-slot array, with slot 0 as the
 * ConstraintLayout root and slot 1 as the text_label view passed to the base class. m() sets the
 * dirty-flag long to 1 and requests a rebind, h() clears it, and l() reports whether it is
 * nonzero.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class TextLabelBinding extends BaseTextLabelBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_label, 1);
    }

    public TextLabelBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 2, sIncludes, sViewsWithIds));
    }

    private TextLabelBinding(View root, Object[] objects) {
        super(null, root, (TextView) objects[1]);
        mDirtyFlags = -1L;

        rootLayout = (ConstraintLayout) objects[0];
        // Clears the root's tag once it has been taken from the mapped array; setRootTag below
        // then records this binding on that same view.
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
