/*
 * Binds a row layout of an icon, a text label, an image button and a separator. It maps the
 * inflated tree into five slots and passes them to ImageRowBinding. No variables are bound, so the
 * dirty flag only records whether invalidateAll has run since the last executeBindings.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class ImageTextButtonBinding
extends ImageRowBinding {
    private long dirtyFlags;
    private final ConstraintLayout rootLayout;
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts bindingComponent = null;
    /**
     * Slot 0 is the root ConstraintLayout. These ids fill slots 1 to 4, all below the count of 5
     * given to mapBindings.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.image_view, 1);
        viewsWithIds.put(R.id.text_view, 2);
        viewsWithIds.put(R.id.button, 3);
        viewsWithIds.put(R.id.separator, 4);
    }

    public ImageTextButtonBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 5, bindingComponent, viewsWithIds));
    }

    private ImageTextButtonBinding(View root, Object[] bindings) {
        // Slot order differs from the superclass order: slot 3 is the button, 1 the icon, 4 the
        // separator and 2 the label.
        super(null, root, (ImageButton)bindings[3], (ImageView)bindings[1], (View)bindings[4], (TextView)bindings[2]);
        this.dirtyFlags = -1;
        this.rootLayout = (ConstraintLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // invalidateAll replaces the -1 with 1 and requests the first rebind.
        this.invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) return false;
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        this.requestRebind();
    }
}
