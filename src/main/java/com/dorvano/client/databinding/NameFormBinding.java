/*
 * Binds a name-entry form layout with first- and last-name labels and fields, a title, a
 * background logo, a spacer and a forward button. mapBindings fills an eleven-slot array, with
 * slot 0 as the FrameLayout root and slots 1 to 10 taken from the id table. The constructor passes
 * the ten id-mapped views to BaseFormBinding. The dirty-flag long is set to 1 by m(), which
 * requests a rebind; h() clears it and l() tests it.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

public final class NameFormBinding extends BaseFormBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final FrameLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot indexes must stay below the 11 passed to mapBindings, so adding an id means raising
        // that count.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.background_logo, 2);
        sViewsWithIds.put(R.id.title_label, 3);
        sViewsWithIds.put(R.id.fields, 4);
        sViewsWithIds.put(R.id.first_name_label, 5);
        sViewsWithIds.put(R.id.first_name_field, 6);
        sViewsWithIds.put(R.id.last_name_label, 7);
        sViewsWithIds.put(R.id.last_name_field, 8);
        sViewsWithIds.put(R.id.space, 9);
        sViewsWithIds.put(R.id.forward_button, 10);
    }

    public NameFormBinding(View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(root, 11, sIncludes, sViewsWithIds));
    }

    private NameFormBinding(View root, Object[] objects) {
        // Views are passed in the order 2, 1, 4, 6, 5, 10, 8, 7, 9, 3, not slot order, so each
        // cast must match the base constructor's parameter at that position.
        super(null, root, (ImageView) objects[2], (ConstraintLayout) objects[1], (LinearLayout) objects[4],
                (EditText) objects[6], (TextView) objects[5], (Button) objects[10], (EditText) objects[8],
                (TextView) objects[7], (Space) objects[9], (TextView) objects[3]);
        mDirtyFlags = -1L;

        rootLayout = (FrameLayout) objects[0];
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
