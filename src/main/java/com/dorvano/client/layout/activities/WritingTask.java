/*
 * Builds the alert shown for a queued call. The alert has the given title and a message made of
 * the localized call-number prompt, followed on a new line by the number. It has a call button and
 * a cancel button with no action. The strings are read from the strong activity field at build
 * time, while the call button's CallNumberAction receives only the weak activity reference.
 */
package com.dorvano.client.layout.activities;

import android.content.Context;

import com.dorvano.client.R;

import java.lang.ref.WeakReference;

import dialogs.DialogButton;
import alerts.AlertConfig;
import alerts.DialogBuilderSource;

public final class WritingTask implements DialogBuilderSource
{
    public final int mode;
    public final CustomerActivity activity;
    public final String title, callNumber;
    /**
     * Handed to the call action in place of the activity field.
     */
    public final WeakReference activityRef;

    public WritingTask(final CustomerActivity activity, final String title, final String callNumber,
                       final WeakReference activityRef, final int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.title = title;
        this.callNumber = callNumber;
        this.activityRef = activityRef;
    }

    @Override
    public AlertConfig build()
    {
        // The mode only changes the value handed to the call action.
        switch(mode)
        {
            case 0:
                int NONE = CustomerActivity.NONE;
                final Context context = activity;
                final AlertConfig config = new AlertConfig();
                final WeakReference ref = activityRef;
                config.title = title;
                // For example, a number of 5551234 yields the prompt text, a newline, then
                // 5551234.
                config.message = context.getString(R.string.av_queue_call_number) + "\n" + callNumber;
                config.positiveButton = new DialogButton(context.getString(R.string.general_call), new CallNumberAction(ref, callNumber, 1));
                config.negativeButton = new DialogButton(context.getString(R.string.general_cancel), null);

                return config;
            default:
                NONE = CustomerActivity.NONE;
                final Context C2Context = activity;
                final AlertConfig C2Config = new AlertConfig();
                final WeakReference C2Ref = activityRef;
                C2Config.title = title;
                C2Config.message = C2Context.getString(R.string.av_queue_call_number) + "\n" + callNumber;
                C2Config.positiveButton = new DialogButton(C2Context.getString(R.string.general_call), new CallNumberAction(C2Ref, callNumber, 2));
                C2Config.negativeButton = new DialogButton(C2Context.getString(R.string.general_cancel), null);

                return C2Config;
        }
    }
}
