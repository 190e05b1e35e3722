package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Runs onEnter and dismisses the dialog when Enter is released.
 */
public final class EnterKeyDismissListener

        implements DialogInterface.OnKeyListener {
    public final FocusListener handler;




    public EnterKeyDismissListener(

            FocusListener focusListener) {
        this.handler = focusListener;
    }

    /**
     * Acting only on the release fires onEnter once per press. Returning false leaves other keys
     * to the dialog.
     */
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Enter key released.
        if (i != 66 || keyEvent.getAction() != 1) {
            return false;
        }
        this.handler.onEnter();
        dialogInterface.dismiss();
        return true;
    }
}
