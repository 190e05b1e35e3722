/*
 * Concrete binding for a plain text layout: it maps the background logo and the text view, passes
 * them to BaseTextBinding, and keeps the root ConstraintLayout privately. It tracks a pending
 * rebind with a dirty flag.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

import androidx.databinding.ViewDataBinding.IncludedLayouts;

public final class TextBinding extends BaseTextBinding {
    private static final IncludedLayouts includes = null;

    /**
     * The two ids use slots 1 and 2; slot 0 is the root, so mapBindings gets size 3.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.background_logo, 1);
        viewsWithIds.put(R.id.text, 2);
    }
    /**
     * -1 at first, 1 after invalidateAll, 0 after executeBindings.
     */
    private long dirtyFlags = -1L;
    // views
    private final ConstraintLayout rootLayout;

    public TextBinding(View root) {
        this(root, mapBindings(root, 3, includes, viewsWithIds));
    }
    private TextBinding(View root, Object[] bindings) {
        // Slot 1 is passed as backgroundLogo and slot 2 as textView, matching the id table.
        super(null, root, (ImageView) bindings[1], (TextView) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the tag after lookup, then calling setRootTag, attaches this binding to the
        // root view.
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
