/*
 * Concrete binding for the search layout. It looks up eight id-mapped views plus the root, passes
 * the eight to BaseSearchBinding, and keeps the root ConstraintLayout privately. No expressions
 * are bound, so the dirty flag only records whether a rebind was requested.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;

import androidx.databinding.ViewDataBinding.IncludedLayouts;

public final class SearchBinding extends BaseSearchBinding {
    private static final IncludedLayouts includes = null;

    /**
     * Assigns the ids to slots 1 to 8; slot 0 is left for the tagged root, giving mapBindings a
     * size of 9.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.search_bar, 1);
        viewsWithIds.put(R.id.search_field, 2);
        viewsWithIds.put(R.id.list_view, 3);
        viewsWithIds.put(R.id.content, 4);
        viewsWithIds.put(R.id.background_logo, 5);
        viewsWithIds.put(R.id.label_container, 6);
        viewsWithIds.put(R.id.label, 7);
        viewsWithIds.put(R.id.activity_indicator_view, 8);
    }
    /**
     * -1 until the constructor's invalidateAll sets it to 1; executeBindings resets it to 0.
     */
    private long dirtyFlags = -1L;
    // views
    private final ConstraintLayout rootLayout;

    public SearchBinding(View root) {
        this(root, mapBindings(root, 9, includes, viewsWithIds));
    }
    private SearchBinding(View root, Object[] bindings) {
        // Slots are reordered to the parent's parameters. 8 is the indicator, 5 the logo, 4 the
        // content, 7 the label, 6 its container, 3 the list, 1 the search bar and 2 the field.
        super(null, root, (ActivityIndicatorView) bindings[8], (ImageView) bindings[5],
                (ConstraintLayout) bindings[4], (TextView) bindings[7], (FrameLayout) bindings[6],
                (RecyclerView) bindings[3], (FrameLayout) bindings[1], (EditText) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's tag is cleared once mapping is done. setRootTag then ties the binding to the
        // root view, and invalidateAll requests the first rebind.
        this.rootLayout.setTag(null);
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
