package com.dorvano.client.layout.activities;

import android.app.Activity;

import com.dorvano.core.utilities.PermissionUtils;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

/**
 * The "Call" button of the queue's call-number alert: asks for the phone permission, then calls the
 * number directly when it is granted or opens the dialer with it otherwise (ActivityActionBlock).
 * Nothing happens once the activity is gone.
 */
public final class CallNumberAction implements Blocks.Block
{
    private final WeakReference activityRef;
    private final String callNumber;
    private final int mode;

    public CallNumberAction(WeakReference activityRef, String callNumber, int mode)
    {
        this.activityRef = activityRef;
        this.callNumber = callNumber;
        this.mode = mode;
    }

    @Override
    public void b()
    {
        Activity activity = (Activity) activityRef.get();
        if (activity == null) {
            return;
        }
        PermissionUtils.requestPermission(activity, "android.permission.CALL_PHONE",
                new ActivityActionBlock(mode, callNumber));
    }
}
