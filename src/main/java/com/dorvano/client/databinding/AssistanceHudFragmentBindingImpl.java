package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.dorvano.client.R;
import com.jackfelle.jfkit.layout.ProgressView;

/**
 * Concrete binding of R.layout.assistance_hud_fragment for AssistanceHUDFragment. Its included
 * bandwidth bar gets its own binding.
 */
public class AssistanceHudFragmentBindingImpl extends AssistanceHudFragmentBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bandwidth_alert_container, 1);
        sViewsWithIds.put(R.id.bandwidth_bar, 2);
        sViewsWithIds.put(R.id.bandwidth_label, 3);
        sViewsWithIds.put(R.id.floating_bottom_items_container, 4);
        sViewsWithIds.put(R.id.floating_text_container, 5);
        sViewsWithIds.put(R.id.floating_top_items_container, 6);
        sViewsWithIds.put(R.id.peer_name_label, 7);
        sViewsWithIds.put(R.id.progress_view, 8);
        sViewsWithIds.put(R.id.timer_label, 9);
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(R.id.toolbar_items_area, 11);
        sViewsWithIds.put(R.id.toolbar_items_left_area, 12);
        sViewsWithIds.put(R.id.toolbar_items_middle_area, 13);
        sViewsWithIds.put(R.id.toolbar_items_right_area, 14);
        sViewsWithIds.put(R.id.toolbar_items_scrollable_area, 15);
    }

    public AssistanceHudFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }

    private AssistanceHudFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , new AssistanceBandwidthBarBindingImpl(bindingComponent, (View) bindings[2])
            , (TextView) bindings[3]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]
            , (ProgressView) bindings[8]
            , (TextView) bindings[9]
            , (LinearLayout) bindings[10]
            , (ConstraintLayout) bindings[11]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[13]
            , (LinearLayout) bindings[14]
            , (HorizontalScrollView) bindings[15]
            );
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
