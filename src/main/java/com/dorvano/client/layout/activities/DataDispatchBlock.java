/*
 * Runs a ChatRoomMessage action against an activity supplied by an observer, with the mode picking
 * both the action and the activity type it casts to. Modes 0 and 1 expect a CustomerActivity: they
 * show the message detail or open the image editor. Mode 2, mode 3 and every other value expect an
 * ExpertActivity: they open the image editor, report an operator update, or post a runnable to the
 * UI thread.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class DataDispatchBlock implements BaseObserver.ExecutionBlock
{
    public final int mode;
    public final ChatRoomMessage data;

    public DataDispatchBlock(final ChatRoomMessage data, final int mode)
    {
        this.mode = mode;
        this.data = data;
    }

    @Override
    public void a_5(Object activity)
    {
        switch(mode)
        {
            case 0:
                ((CustomerActivity)activity).showDetailFragment(data);
                break;
            case 1:
                int NONE = CustomerActivity.NONE;
                ImageEditorActivity.launchFromChatRoomMessage((CustomerActivity)activity, data);
                break;
            case 2:
                NONE = ExpertActivity.RESULT_NONE;
                ImageEditorActivity.launchFromChatRoomMessage((ExpertActivity)activity, data);
                break;
            case 3:
                ((ExpertActivity)activity).onOperatorUpdated(data);
                break;
            default:
                final ExpertActivity expertActivity = (ExpertActivity)activity;
                // runOnUiThread runs the runnable at once when already on the main thread, and
                // otherwise queues it there; mode 10 is passed through to the runnable.
                expertActivity.runOnUiThread(new ActivityDispatchRunnable(expertActivity, data, 10));
                break;
        }
    }
}
