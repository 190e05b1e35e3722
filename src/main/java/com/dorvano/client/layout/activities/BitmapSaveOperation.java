package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Blocks;

import dialogs.DialogButton;
import dialogs.Dialogs;
import utils.BackgroundExecutor;

/**
 * Last step of opening a one-to-one chat picture in the editor: with the picture loaded (from the
 * store or downloaded) the editor opens on it, else the "picture not loaded" alert is shown.
 */
public final class BitmapSaveOperation implements Blocks.Block {
    public final Activity parent;
    public final Bitmap[] bitmaps;
    public final int kind;

    public BitmapSaveOperation(Activity parent, Bitmap[] bitmaps, int kind) {
        this.parent = parent;
        this.bitmaps = bitmaps;
        this.kind = kind;
    }

    @Override
    public final void b() {
        open(this.parent, this.bitmaps[0]);
    }

    static void open(Activity parent, Bitmap bitmap) {
        open(parent, bitmap, false);
    }

    static void open(Activity parent, Bitmap bitmap, boolean type) {
        BackgroundExecutor.runOnMain(() -> {
            if (parent.isFinishing()) {
                return;
            }
            if (bitmap != null) {
                ImageEditorActivity.launch(parent, bitmap, type);
            } else {
                Dialogs.showAlert(parent.getString(R.string.general_error),
                        parent.getString(R.string.chat_message_alert_picture_not_loaded_text), null,
                        new DialogButton(parent.getString(R.string.general_ok), null), null, 0);
            }
        });
    }
}
