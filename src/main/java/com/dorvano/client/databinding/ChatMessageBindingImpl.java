/*
 * Turns an inflated chat message row into its binding. Static tables give each included layout and
 * each view with an id a slot in one array, the constructor hands those slots to the parent's
 * fields, and the dirty-flag methods treat the three included bindings as part of this one. The
 * row binds nothing itself, so a pass clears its own flag and then runs the nested bindings.
 * mDirtyFlags is guarded by this object's lock.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

public final class ChatMessageBindingImpl extends ChatMessageBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots: 0 is the outer container, 1 the inner layout holding the includes, 2 to 4
        // the included bindings, and 5 to 8 the views found by id.
        sIncludes = new IncludedLayouts(9);
        // Slot 2 gets the quote layout, and slots 3 and 4 get the two metadata layouts, which the
        // constructor assigns to contentTranslated and contentOriginal in that order.
        sIncludes.setIncludes(1
            , new String[] {"row_chat_room_message_content_quote", "row_chat_room_message_content_metadata", "row_chat_room_message_content_metadata"}
            , new int[] {2, 3, 4}
            , new int[] {R.layout.row_chat_room_message_content_quote,
                R.layout.row_chat_room_message_content_metadata,
                R.layout.row_chat_room_message_content_metadata});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 5);
        sViewsWithIds.put(R.id.divider, 6);
        sViewsWithIds.put(R.id.title_label, 7);
        sViewsWithIds.put(R.id.text_label, 8);
    }
    @NonNull
    private final ConstraintLayout mContainer;
    /**
     * Every bit is set until the constructor's invalidateAll replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public ChatMessageBindingImpl(@NonNull View root) {
        this(null, root, ViewDataBinding.mapBindings(root, 9, sIncludes, sViewsWithIds));
    }
    private ChatMessageBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root
            , (ConstraintLayout) bindings[1]
            , (View) bindings[6]
            , (ImageView) bindings[5]
            , (MessageMetadataBinding) bindings[4]
            , (MessageMetadataBinding) bindings[3]
            , (ComposerQuoteBinding) bindings[2]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            );
        this.rootLayout.setTag(null);
        this.mContainer = (ConstraintLayout) bindings[0];
        this.mContainer.setTag(null);
        // Links each nested binding to this one, so they are treated as part of this binding.
        setContainedBinding(this.contentOriginal);
        setContainedBinding(this.contentTranslated);
        setContainedBinding(this.contentQuote);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 is the only bit this class sets; any nonzero value counts as pending.
                mDirtyFlags = 0x8L;
        }
        contentQuote.invalidateAll();
        contentTranslated.invalidateAll();
        contentOriginal.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Checks its own flag first under the lock, then each nested binding outside it; the
            // first pending one ends the search.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (contentQuote.hasPendingBindings()) {
            return true;
        }
        if (contentTranslated.hasPendingBindings()) {
            return true;
        }
        if (contentOriginal.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Clearing the flag is all the local work; the nested bindings then run, quote first and
        // original last.
        contentQuote.executePendingBindings();
        contentTranslated.executePendingBindings();
        contentOriginal.executePendingBindings();
    }
}
