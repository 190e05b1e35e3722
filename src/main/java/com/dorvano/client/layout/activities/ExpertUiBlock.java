/*
 * Observer callback that casts the observed object to an ExpertActivity and posts an
 * InvitationVisibility task with the stored list to its UI thread. Type 0 selects mode 0, and any
 * other type selects mode 1.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.utilities.BaseObserver;

import java.util.List;

public final class ExpertUiBlock implements BaseObserver.ExecutionBlock
{
    public final int type;
    /**
     * Stored as given, not copied, and handed to each posted task.
     */
    public final List items;


    @Override
    public void a_5(Object object)
    {
        switch(type)
        {
            case 0:
                final ExpertActivity activity = (ExpertActivity) object;
                activity.runOnUiThread(new InvitationVisibility(activity, items, 0));
                break;

            default:
                final ExpertActivity activity2 = (ExpertActivity) object;
                activity2.runOnUiThread(new InvitationVisibility(activity2, items, 1));
                break;
        }
    }


    public ExpertUiBlock(int type, List list)
    {
        this.type = type;
        items = list;
    }
}
