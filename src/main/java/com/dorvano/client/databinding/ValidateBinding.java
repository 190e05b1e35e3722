/*
 * Concrete binding for the validation layout. It looks up eight id-mapped views and the root,
 * passes the eight to BaseValidateBinding, and keeps the root FrameLayout privately. Like the
 * other bindings here it binds no expressions and uses a dirty flag only to report pending
 * rebinds.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

import androidx.databinding.ViewDataBinding.IncludedLayouts;

public final class ValidateBinding extends BaseValidateBinding {
    private static final IncludedLayouts includes = null;

    /**
     * Ids occupy slots 1 to 8 and slot 0 is the root, so the array size is 9.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.content, 1);
        viewsWithIds.put(R.id.container, 2);
        viewsWithIds.put(R.id.background_logo, 3);
        viewsWithIds.put(R.id.title_label, 4);
        viewsWithIds.put(R.id.text_label, 5);
        viewsWithIds.put(R.id.space, 6);
        viewsWithIds.put(R.id.validate_button, 7);
        viewsWithIds.put(R.id.check_button, 8);
    }
    /**
     * -1 initially, 1 after invalidateAll, 0 after executeBindings.
     */
    private long dirtyFlags = -1L;
    // views
    private final FrameLayout rootLayout;

    public ValidateBinding(View root) {
        this(root, mapBindings(root, 9, includes, viewsWithIds));
    }
    private ValidateBinding(View root, Object[] bindings) {
        // Slot-to-field mapping: 3 (background_logo) becomes backgroundLogo, 8 (check_button)
        // titleLabel, 2 (container) contentLayout, 1 (content) containerLayout, 6 spaceView, 5
        // (text_label) titleLabelView, 4 (title_label) textLabel and 7 validateButton.
        super(null, root, (ImageView) bindings[3], (TextView) bindings[8],
                (ConstraintLayout) bindings[2], (LinearLayout) bindings[1], (Space) bindings[6],
                (TextView) bindings[5], (TextView) bindings[4], (Button) bindings[7]);
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the root's tag after lookup; setRootTag and invalidateAll then attach the binding
        // and request the first rebind.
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
