/*
 * Stand-in for com.serenegiant.dialog.MessageDialogFragment (serenegiant's common library, which
 * no registry serves). Only what the app's code calls: the dialog and its result listener.
 */
package com.serenegiant.dialog;

import androidx.fragment.app.DialogFragment;

/** A dialog that explains permissions; its listener gets the user's answer. */
public class MessageDialogFragment extends DialogFragment {
    public interface MessageDialogListener {
        void onMessageDialogResult(MessageDialogFragment dialog, int requestCode, String[] permissions, boolean result);
    }
}
