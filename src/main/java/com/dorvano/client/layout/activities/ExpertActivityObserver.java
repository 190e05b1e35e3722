/*
 * Mirrors the customer observer for an ExpertActivity. Bitmaps open the image editor through
 * ImageEditorBitmapBlock mode 1. Added items become operator updates through DataDispatchBlock
 * mode 3, and updated items open the image editor through mode 2. Workflow results and removals
 * are ignored.
 */
package com.dorvano.client.layout.activities;

import android.graphics.Bitmap;

import com.dorvano.client.layout.fragments.common.ItemCallback;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ExpertActivityObserver extends BaseObserver implements ItemCallback
{
    public ExpertActivityObserver(final Object observable)
    {
        super(observable);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap)
    {
        v(new ImageEditorBitmapBlock(1, bitmap), null);
    }

    @Override
    public void onResult(WorkflowExecution wfe)
    {
        // Nothing to do here.
    }

    @Override
    public void onItemAdded(ChatRoomMessage item)
    {
        // Additions map to mode 3 and updates to mode 2, so the two modes are not in callback
        // order.
        v(new DataDispatchBlock(item, 3), null);
    }

    @Override
    public void onItemUpdated(ChatRoomMessage item)
    {
        v(new DataDispatchBlock(item, 2), null);
    }

    @Override
    public void onItemRemoved(Workflow item)
    {
        // Nothing to do here.
    }
};
