package com.dorvano.client.layout.activities;

import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Blocks;

import dialogs.DialogButton;
import dialogs.Dialogs;

/**
 * The image editor's dialog actions. Kind 0 (send) ends the editor with the drawn picture, kind 1
 * (cancel) ends it without; kind 2 tells that the drawn picture could not be saved, and the
 * editor stays open.
 */
public final class DialogCallback implements Blocks.Block {
    public final ImageEditorActivity activity;
    public final int kind;

    public DialogCallback(ImageEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void b() {
        final ImageEditorActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finishWithPreview(true);
                return;
            case 1:
                activity.finishWithPreview(false);
                return;
            default:
                Dialogs.showAlert(activity.getString(R.string.general_error),
                        activity.getString(R.string.image_editor_save_failure_alert_text), null,
                        new DialogButton(activity.getString(R.string.general_ok), null), null, 0);
                return;
        }
    }
}
