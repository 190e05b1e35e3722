/*
 * Builds the row binding from an inflated view. The two spaces and the title take slots 1 to 3 by
 * id, the root ConstraintLayout takes slot 0, and a bind pass only clears the dirty flag because
 * nothing is bound.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class RowHeightBindingImpl extends RowHeightBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts; four slots in all.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.row_height_increaser, 1);
        sViewsWithIds.put(R.id.row_height, 2);
        sViewsWithIds.put(R.id.title_label, 3);
    }
    @NonNull
    private final ConstraintLayout mRootLayout;
    private long mDirtyFlags = -1L;

    public RowHeightBindingImpl(@NonNull View root) {
        // 4 is the slot count: the root plus three ids. It must grow if an id is added to the
        // table.
        this(null, root, ViewDataBinding.mapBindings(root, 4, sIncludes, sViewsWithIds));
    }
    private RowHeightBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root
            , (Space) bindings[1]
            , (Space) bindings[2]
            , (TextView) bindings[3]
            );
        // Slot 0 must be a ConstraintLayout, or this cast throws ClassCastException.
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag set; hasPendingBindings stays true until executeBindings
                // clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
