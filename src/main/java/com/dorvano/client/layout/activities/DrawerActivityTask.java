package com.dorvano.client.layout.activities;

/**
 * UI step of a drawer activity when the company theme comes into force (kind 1) or goes (kind 0):
 * the top bar, the system bars and the drawer rows are drawn again with the theme now in force.
 */
public final class DrawerActivityTask implements Runnable
{
    private final BaseDrawerActivity activity;
    private final int kind;

    public DrawerActivityTask(BaseDrawerActivity activity, int kind)
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        activity.updateLayout();
        activity.updateDrawerItems();
    }
}
