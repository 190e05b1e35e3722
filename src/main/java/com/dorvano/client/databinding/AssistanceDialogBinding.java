/*
 * Binds the assistance dialog layout's seven views to typed fields and keeps a one-bit dirty
 * state, with no data to bind. The public constructor maps the inflated tree into a 7-slot array,
 * and the private one hands the slots to the base class and then calls invalidateAll to mark the
 * binding dirty. executeBindings only clears that mark, so hasPendingBindings turns false after
 * the first pass.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class AssistanceDialogBinding extends AssistanceDialogBindingBase {

    /**
     * Starts with every bit set; the constructor's invalidateAll call replaces this with 0x1
     * before any read.
     */
    private long mDirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array mapBindings returns; slot 0 is the root, which
     * has no entry here.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.text, 2);
        sViewsWithIds.put(R.id.company_selection_button, 3);
        sViewsWithIds.put(R.id.queue_button, 4);
        sViewsWithIds.put(R.id.buttons_space, 5);
        sViewsWithIds.put(R.id.chat_button, 6);
    }

    public AssistanceDialogBinding(View bindingComponent) {
        // 7 is the slot count: the root at 0 plus the six ids at 1 to 6.
        this(bindingComponent, ViewDataBinding.mapBindings(bindingComponent, 7, sIncludes, sViewsWithIds));
    }
    private AssistanceDialogBinding(View bindingComponent, Object[] views) {

        // Slots are passed in the base constructor's parameter order, not index order; e.g.
        // views[5], the buttons space, comes first.
        super(null, bindingComponent, (Space) views[5], (Button) views[3], (Button) views[4],
              (ConstraintLayout) views[0], (Button) views[6], (TextView) views[1], (TextView) views[2]);
        // Clears the root's layout tag before setRootTag attaches this binding to the root view.
        this.root.setTag(null);
        setRootTag(bindingComponent);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locked because executeBindings writes the same field under the same lock, possibly on
        // another thread.
        synchronized(this) {
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
            // Nothing is bound from data, so a binding pass only marks the state clean.
            mDirtyFlags = 0;
        }
    }

}
