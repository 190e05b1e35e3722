/*
 * Binds the email sign-in layout. The public constructor maps the inflated tree into a ten-slot
 * view array, hands those views to EmailEntryBinding's superclass, then marks the binding dirty.
 * No variables are bound here, so executeBindings only clears the flag that invalidateAll sets,
 * and hasPendingBindings reports whether that flag is still set.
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
import androidx.databinding.ViewDataBinding;

public final class EmailEntryBinding
extends EmailSignInBinding {
    private long dirtyFlags;
    private final FrameLayout rootLayout5;
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts bindingComponent = null;
    /**
     * Each id maps a view to its slot in the array returned by mapBindings. Slot 0 holds the root,
     * so ids start at 1, and every slot listed must stay below the count of 10 passed in the
     * public constructor.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(com.dorvano.client.R.id.container, 1);
        viewsWithIds.put(com.dorvano.client.R.id.background_logo, 2);
        viewsWithIds.put(com.dorvano.client.R.id.title_label, 3);
        viewsWithIds.put(com.dorvano.client.R.id.text_label, 4);
        viewsWithIds.put(com.dorvano.client.R.id.fields, 5);
        viewsWithIds.put(com.dorvano.client.R.id.email_label, 6);
        viewsWithIds.put(com.dorvano.client.R.id.email_field, 7);
        viewsWithIds.put(com.dorvano.client.R.id.space, 8);
        viewsWithIds.put(com.dorvano.client.R.id.check_button, 9);
    }

    public EmailEntryBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 10, bindingComponent, viewsWithIds));
    }

    private EmailEntryBinding(View root, Object[] bindings) {
        // Arguments follow the superclass constructor's order, not slot order. For example, slot 9
        // (check_button) goes first as the Button, and slot 1 (container) goes last before the
        // trailing null.
        super(root, (Button)bindings[9], (EditText)bindings[7], (ImageView)bindings[2], (LinearLayout)bindings[5], (Space)bindings[8], (TextView)bindings[6], (TextView)bindings[4], (TextView)bindings[3], (ConstraintLayout)bindings[1], null);
        this.dirtyFlags = -1;
        this.rootLayout5 = (FrameLayout)bindings[0];
        this.rootLayout5.setTag(null);
        this.setRootTag(root);
        // The -1 set just above is overwritten at once: invalidateAll sets the flag to 1 and
        // requests the first rebind pass.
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
