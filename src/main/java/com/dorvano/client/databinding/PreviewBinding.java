/*
 * Concrete binding for a preview layout. It id-maps a single view, the preview_container
 * RelativeLayout, which goes to RelativeLayoutBinding; the root ConstraintLayout is kept as a
 * private field. The dirty flag follows the same -1, then 1, then 0 cycle as the other bindings
 * here.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

import androidx.databinding.ViewDataBinding.IncludedLayouts;

public final class PreviewBinding extends RelativeLayoutBinding {
    private static final IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.preview_container, 1);
    }
    private long dirtyFlags = -1L;
    // views
    private final ConstraintLayout rootLayout2;

    public PreviewBinding(View root) {
        // Array size 2: slot 0 is the root and slot 1 the preview container.
        this(root, mapBindings(root, 2, includes, viewsWithIds));
    }
    private PreviewBinding(View root, Object[] bindings) {
        super(null, root, (RelativeLayout) bindings[1]);
        // Assigned after the super call because the parent constructor takes only the container.
        this.rootLayout2 = (ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

}
