/*
 * Concrete binding for the chat list layout. It looks up seven views once, passes them to
 * BaseChatListBinding, and keeps a dirty flag showing whether a rebind is pending. No expressions
 * are bound, so executeBindings only clears the flag.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

import androidx.databinding.ViewDataBinding.IncludedLayouts;

public final class ChatListBinding extends BaseChatListBinding {
    private static final IncludedLayouts includes = null;

    /**
     * Maps view ids to slots in the array that mapBindings returns. Slot 0 holds the tagged root,
     * so the ids use slots 1 to 6 and the array size is 7.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.list_view, 1);
        viewsWithIds.put(R.id.footer, 2);
        viewsWithIds.put(R.id.done_buttons_container, 3);
        viewsWithIds.put(R.id.refuse_button, 4);
        viewsWithIds.put(R.id.accept_button, 5);
        viewsWithIds.put(R.id.scroll_to_bottom_button, 6);
    }
    /**
     * Starts at -1. The constructor's invalidateAll sets it to 1, and executeBindings resets it to
     * 0.
     */
    private long dirtyFlags = -1L;

    public ChatListBinding(View root) {
        this(root, mapBindings(root, 7, includes, viewsWithIds));
    }
    /**
     * Slot order differs from the parameter order. The root (0) becomes doneButtonsContainer, 3
     * becomes footerContainer, 2 footerLayout, 1 listView, 5 acceptButton, 4 refuseButton and 6
     * scrollToBottomButton.
     */
    private ChatListBinding(View root, Object[] bindings) {
        super(null, root, (Button) bindings[5], (ConstraintLayout) bindings[0],
                (ConstraintLayout) bindings[3], (LinearLayout) bindings[2],
                (RecyclerView) bindings[1], (Button) bindings[4],
                (ImageButton) bindings[6]);
        // Clears the root's tag after mapping. setRootTag then links this binding to the root
        // view, and invalidateAll marks it dirty and requests the first rebind.
        this.doneButtonsContainer.setTag(null);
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
