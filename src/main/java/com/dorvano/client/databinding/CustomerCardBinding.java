/*
 * Binds the customer card layout. mapBindings collects the root and ten id'd views into an 11-slot
 * array, the private constructor passes them to the base, and invalidateAll marks one dirty bit.
 * No data is bound, so executeBindings only clears that bit, and hasPendingBindings goes false
 * after the first pass.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class CustomerCardBinding extends CustomerCardBindingBase {

    /**
     * -1 sets all bits; the constructor's invalidateAll resets it to 0x1.
     */
    private long mDirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 1 to 10; slot 0 is left for the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatar_container, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.guideline, 3);
        sViewsWithIds.put(R.id.title_container, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.more_button, 6);
        sViewsWithIds.put(R.id.text, 7);
        sViewsWithIds.put(R.id.code_container, 8);
        sViewsWithIds.put(R.id.share_button, 9);
        sViewsWithIds.put(R.id.code, 10);
    }

    public CustomerCardBinding(View bindingComponent) {
        // 11 slots: the root plus ten ids.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 11, sIncludes, sViewsWithIds));
    }
    private CustomerCardBinding(View bindingComponent, Object[] views) {

        // Arguments follow the base constructor's parameter order, so indices appear out of
        // sequence; e.g. views[2], the avatar image, comes first.
        super(null, bindingComponent, (ImageView) views[2], (ConstraintLayout) views[1], (TextView) views[5],
              (LinearLayout) views[8], (ConstraintLayout) views[0], (Guideline) views[3], (ImageView) views[6],
              (ImageView) views[9], (TextView) views[7], (TextView) views[10], (LinearLayout) views[4]);
        this.titleContainer.setTag(null);
        // setRootTag attaches this binding to the root view, so it can be retrieved from that view
        // later.
        setRootTag(bindingComponent);

        // Schedules the first pass; hasPendingBindings stays true until it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Locked so that a flag written by invalidateAll on another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
