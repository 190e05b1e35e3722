/*
 * Binds a customer home layout that embeds three included layouts, each with its own child
 * binding. mapBindings builds a six-slot array from both the include table and the id table, and
 * the constructor registers each child as contained. The dirty-flag methods also act on the
 * children: m() marks this binding and all three children and requests a rebind, l() is true if
 * this or any child reports true, and h() clears this binding's flags and then calls i() on each
 * child.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class CustomerHomeBinding extends HomeBaseBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout rootLayout;

    private long mDirtyFlags;

    static {
        // Six slots. The include in slot 0 places account_area at slot 2, the two includes inside
        // slot 1 fill slots 3 and 4, and the space id takes slot 5.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"customer_home_fragment_account_area"},
                new int[]{2},
                new int[]{R.layout.customer_home_fragment_account_area});
        sIncludes.setIncludes(1, new String[]{
                        "customer_home_fragment_phone_support_area",
                        "customer_home_fragment_direct_support_area"},
                new int[]{3, 4},
                new int[]{R.layout.customer_home_fragment_phone_support_area,
                        R.layout.customer_home_fragment_direct_support_area});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.customer_home_boxes_space, 5);
    }

    public CustomerHomeBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 6, sIncludes, sViewsWithIds));
    }

    private CustomerHomeBinding(View root, Object[] objects) {
        // The casts fix which child lands in which field: slot 2 goes to accountArea, 4 to
        // phoneSupportArea, 3 to directSupportArea, 1 to contentLayout and 5 to boxesSpace.
        super(null, root, (ListItemBaseBinding) objects[2], (Space) objects[5],
                (AssistanceDialogBindingBase) objects[4], (CustomerCardBindingBase) objects[3],
                (LinearLayout) objects[1]);
        mDirtyFlags = -1L;

        setContainedBinding(this.accountArea);
        setContainedBinding(this.phoneSupportArea);
        rootLayout = (ConstraintLayout) objects[0];
        rootLayout.setTag(null);
        setContainedBinding(this.directSupportArea);

        this.contentLayout.setTag(null);

        setRootTag(root);
        m();
    }

    @Override
    public void h() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        accountArea.i();
        directSupportArea.i();
        phoneSupportArea.i();
    }

    @Override
    public boolean l() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Children are checked in the order account, direct, phone, stopping at the first that
        // returns true.
        if (accountArea.l()) {
            return true;
        }
        if (directSupportArea.l()) {
            return true;
        }
        if (phoneSupportArea.l()) {
            return true;
        }
        return false;
    }


    @Override
    public void m() {
        synchronized (this) {
            // 8 rather than the 1 used by the single-layout bindings; l() only compares against
            // zero, so any set bit counts as pending.
            mDirtyFlags = 8L;
        }
        accountArea.m();
        directSupportArea.m();
        phoneSupportArea.m();
        requestRebind();
    }

}
