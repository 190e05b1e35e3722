package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.R;

/**
 * Binding of row_chat_room_message_content_metadata: the sender, the time and the status icon.
 */
public final class RowChatRoomMessageContentMetadataBinding extends MessageMetadataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sender_label, 1);
        sViewsWithIds.put(R.id.time_label, 2);
        sViewsWithIds.put(R.id.status_image, 3);
    }
    private long mDirtyFlags = -1L;

    public RowChatRoomMessageContentMetadataBinding(View root) {
        this(root, mapBindings(root, 4, sIncludes, sViewsWithIds));
    }
    private RowChatRoomMessageContentMetadataBinding(View root, Object[] bindings) {
        super(null, root, (TextView) bindings[1], (TextView) bindings[2], (ImageView) bindings[3]);
        ((View) bindings[0]).setTag(null);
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
