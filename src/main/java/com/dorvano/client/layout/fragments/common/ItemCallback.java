/*
 * Callbacks through which queued blocks deliver chat room results; DelegateBlock calls onItemAdded
 * for kind 0 and onItemUpdated for kind 1.
 */
package com.dorvano.client.layout.fragments.common;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;

public interface ItemCallback
{
    /**
     * The bitmap may be null.
     */
    void onBitmapLoaded(@Nullable Bitmap bitmap);

    void onItemAdded(ChatRoomMessage data);

    void onItemUpdated(ChatRoomMessage data);

    void onItemRemoved(Workflow payload);

    void onResult(WorkflowExecution execution);
}
