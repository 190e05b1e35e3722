/*
 * Shows the immersion-failed error dialog for a BoardView when run. BoardFailureBlock posts it
 * through BackgroundExecutor after a raycast or anchor failure. All strings are resolved from the
 * view's Context, so the view must still have a valid context when this runs.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;

import com.dorvano.client.R;

import dialogs.DialogButton;
import dialogs.Dialogs;

public final class ImmersionErrorRunnable implements Runnable
{

    // Properties
    public final int kind;
    public final BoardView view;

    public ImmersionErrorRunnable(BoardView view, int kind)
    {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run()
    {
        // Local variables
        BoardView view = this.view;

        // Kind 0 and every other kind build the same dialog: the general error title, the AR
        // immersion failure message and a single OK button.
        switch(this.kind) {
            case 0: {
                int count = BoardView.DEFAULT_VALUE;

                Context context = view.getContext();
                String titleText = context.getString(R.string.general_error);
                String messageText = context.getString(R.string.ar_immersion_failed);
                String buttonText = context.getString(R.string.general_ok);
                // The button gets a null second argument, and the dialog is shown with the default
                // style.
                DialogButton button = new DialogButton(buttonText, null);
                int delaySeconds = 4000;
                int style = Dialogs.STYLE_DEFAULT;

                // The null arguments and the 4000 value are passed through to Dialogs.show as they
                // stand.
                Dialogs.show(titleText, messageText, null, button, null, delaySeconds, style);

                break;
            }
            default: {
                int count = BoardView.DEFAULT_VALUE;

                Context context = view.getContext();
                String titleText = context.getString(R.string.general_error);
                String messageText = context.getString(R.string.ar_immersion_failed);
                String buttonText = context.getString(R.string.general_ok);
                DialogButton button = new DialogButton(buttonText, null);
                int delaySeconds = 4000;
                int style = Dialogs.STYLE_DEFAULT;

                Dialogs.show(titleText, messageText, null, button, null, delaySeconds, style);

                break;
            }
        }

    }
}
