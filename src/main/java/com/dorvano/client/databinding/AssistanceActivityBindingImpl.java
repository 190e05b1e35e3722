/*
 * Fills AssistanceActivityBinding from a real view tree. sViewsWithIds maps each layout id to a
 * slot number, mapBindings walks the root into a nine-slot array, and the private constructor
 * casts each slot into the matching superclass parameter. The layout has no variables or observed
 * fields, so binding work reduces to a single dirty flag, which invalidateAll sets and
 * executeBindings clears.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.PercentFrameLayout;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

public class AssistanceActivityBindingImpl extends AssistanceActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 8 come from these ids, and slot 0 is left for the root, which needs no entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.docked_preview_container, 1);
        sViewsWithIds.put(R.id.docked_preview_wrapper, 2);
        sViewsWithIds.put(R.id.video_capturing_indicators, 3);
        sViewsWithIds.put(R.id.take_picture_indicators, 4);
        sViewsWithIds.put(R.id.barcode_scanner_fragment_container, 5);
        sViewsWithIds.put(R.id.zoomable_view_container, 6);
        sViewsWithIds.put(R.id.board_view, 7);
        sViewsWithIds.put(R.id.hud_fragment_container, 8);
    }

    public AssistanceActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 is the slot count, the root plus the eight ids above; another id would need a
        // larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AssistanceActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not the slot numbers: the first view
        // parameter, barcodeScannerFragmentContainer, comes from slot 5, and view comes from slot
        // 0.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[5]
            , (BoardView) bindings[7]
            , (FrameLayout) bindings[1]
            , (PercentFrameLayout) bindings[2]
            , (FrameLayout) bindings[8]
            , (ConstraintLayout) bindings[4]
            , (ConstraintLayout) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (ZoomableLayout) bindings[6]
            );
        // Clears the root's own tag, then setRootTag ties the root to this binding.
        this.view.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0 is the only flag, so invalidating sets just that bit and then asks for a
                // rebind.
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
        boolean variableSet = true;
        // There are no layout variables, so the result is true for every id and nothing is stored.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, executing only clears the flags, which makes
            // hasPendingBindings return false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
