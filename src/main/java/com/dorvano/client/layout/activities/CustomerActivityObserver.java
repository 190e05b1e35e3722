/*
 * Forwards item callbacks to an observed CustomerActivity by wrapping each event in an execution
 * block and handing it to the inherited v method. A loaded bitmap opens the image editor. An added
 * item shows its detail, and an updated item opens the image editor for that message. Workflow
 * results and removals become ActivityActionBlock actions 9 and 10, unless the feature flags
 * suppress them.
 */
package com.dorvano.client.layout.activities;

import android.graphics.Bitmap;

import com.dorvano.client.layout.fragments.common.ItemCallback;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.jackfelle.jfkit.utilities.BaseObserver;

import utils.FeatureFlags;

public final class CustomerActivityObserver extends BaseObserver implements ItemCallback
{
    public CustomerActivityObserver(final Object observable)
    {
        super(observable);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap)
    {
        // Mode 0 selects the customer branch of ImageEditorBitmapBlock.
        v(new ImageEditorBitmapBlock(0, bitmap), null);
    }

    @Override
    public void onResult(WorkflowExecution wfe)
    {
        // Skipped while the guard flag is set and not overridden.
        if (!FeatureFlags.restartGuard || FeatureFlags.overrideGuard)
        {
            v(new ActivityActionBlock(9, wfe), null);
        }
    }

    @Override
    public void onItemAdded(ChatRoomMessage item)
    {
        v(new DataDispatchBlock(item, 0), null);
    }

    @Override
    public void onItemUpdated(ChatRoomMessage item)
    {
        v(new DataDispatchBlock(item, 1), null);
    }

    @Override
    public void onItemRemoved(Workflow workflow)
    {
        // Skipped while the guard flag is set and not overridden.
        if (!FeatureFlags.restartGuard || FeatureFlags.overrideGuard)
        {
            v(new ActivityActionBlock(10, workflow), null);
        }
    }
}
