/*
 * Fills AssistanceBandwidthBarBinding from a real view tree. The id map assigns slots 1 to 4,
 * mapBindings collects them with the root in slot 0, and the private constructor casts each slot
 * into the superclass parameter order. With no variables to observe, a single dirty flag tracks
 * pending work: invalidateAll sets it and executeBindings clears it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public class AssistanceBandwidthBarBindingImpl extends AssistanceBandwidthBarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.filled_area, 1);
        sViewsWithIds.put(R.id.empty_area, 2);
        sViewsWithIds.put(R.id.bandwidth_divider_left, 3);
        sViewsWithIds.put(R.id.bandwidth_divider_right, 4);
    }

    public AssistanceBandwidthBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the root plus the four mapped ids; another id would need a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AssistanceBandwidthBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Ordered by superclass parameters, not by slots: bandwidthDividerLeft comes first from
        // slot 3, and fullArea, the root, comes last from slot 0.
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (View) bindings[4]
            , (View) bindings[2]
            , (Space) bindings[1]
            , (ConstraintLayout) bindings[0]
            );
        // Clears the root's own tag, then setRootTag ties the root to this binding.
        this.fullArea.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the only flag, then asks for a rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No layout variables exist, so the result is true for every id and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all the binding work there is, after which hasPendingBindings
            // returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
