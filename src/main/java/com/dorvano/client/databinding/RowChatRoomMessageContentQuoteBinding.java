package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

/**
 * Binding of row_chat_room_message_content_quote; the root is the quote's container.
 */
public final class RowChatRoomMessageContentQuoteBinding extends ComposerQuoteBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.quote_title_label, 1);
        sViewsWithIds.put(R.id.quote_image, 2);
        sViewsWithIds.put(R.id.quote_text_label, 3);
    }
    private long mDirtyFlags = -1L;

    public RowChatRoomMessageContentQuoteBinding(View root) {
        this(root, mapBindings(root, 4, sIncludes, sViewsWithIds));
    }
    private RowChatRoomMessageContentQuoteBinding(View root, Object[] bindings) {
        super(null, root, (ConstraintLayout) bindings[0], (ImageView) bindings[2], (TextView) bindings[3],
                (TextView) bindings[1]);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
