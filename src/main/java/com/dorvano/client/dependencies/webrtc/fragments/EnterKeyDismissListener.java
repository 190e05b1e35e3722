package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Runs the handler and dismisses the dialog when Enter is released.
 */
public final class EnterKeyDismissListener

        implements DialogInterface.OnKeyListener {
    public final Runnable handler;




    public EnterKeyDismissListener(

            Runnable focusListener) {
        this.handler = focusListener;
    }

    /**
     * Acting only on the release fires the handler once per press. Returning false leaves other keys
     * to the dialog.
     */
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Enter key released.
        if (i != 66 || keyEvent.getAction() != 1) {
            return false;
        }
        this.handler.run();
        dialogInterface.dismiss();
        return true;
    }
}
