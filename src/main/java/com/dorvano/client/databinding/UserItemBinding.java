/*
 * Concrete binding for one user row. It looks up nine id-mapped views, whose ids are written with
 * the full R class name, plus the root, and passes all ten to BaseUserItemBinding. A dirty flag
 * records whether a rebind is pending; no expressions are bound.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvano.client.layout.helpers.BadgeView;

import androidx.databinding.ViewDataBinding.IncludedLayouts;

public final class UserItemBinding extends BaseUserItemBinding {
    private static final IncludedLayouts includes = null;

    /**
     * Slots 1 to 9 hold the ids; slot 0 is the tagged root, so mapBindings gets size 10.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(com.dorvano.client.R.id.user_date_message, 1);
        viewsWithIds.put(com.dorvano.client.R.id.operator_username, 2);
        viewsWithIds.put(com.dorvano.client.R.id.operator_image_container, 3);
        viewsWithIds.put(com.dorvano.client.R.id.operator_image, 4);
        viewsWithIds.put(com.dorvano.client.R.id.operator_initials, 5);
        viewsWithIds.put(com.dorvano.client.R.id.badge_unread_message, 6);
        viewsWithIds.put(com.dorvano.client.R.id.username, 7);
        viewsWithIds.put(com.dorvano.client.R.id.company, 8);
        viewsWithIds.put(com.dorvano.client.R.id.last_message, 9);
    }
    /**
     * -1 before the constructor's invalidateAll sets it to 1; executeBindings resets it to 0.
     */
    private long dirtyFlags = -1L;

    public UserItemBinding(View root) {
        this(root, mapBindings(root, 10, includes, viewsWithIds));
    }
    private UserItemBinding(View root, Object[] bindings) {
        // The root (slot 0) becomes usernameContainer. 6 is the badge, 8 the company, 9 the last
        // message, 4 the image, 3 its container, 5 the initials, 2 the operator name, 1 the date
        // and 7 the username.
        super(null, root, (BadgeView) bindings[6], (TextView) bindings[8], (TextView) bindings[9],
                (ImageView) bindings[4], (RelativeLayout) bindings[3], (TextView) bindings[5],
                (TextView) bindings[2], (TextView) bindings[1], (RelativeLayout) bindings[0],
                (TextView) bindings[7]);
        // Clears the root's tag through usernameContainer, which holds the root view. setRootTag
        // then links the binding and invalidateAll requests the first pass.
        this.usernameContainer.setTag(null);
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
