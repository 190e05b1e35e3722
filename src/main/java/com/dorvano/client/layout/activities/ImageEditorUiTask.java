package com.dorvano.client.layout.activities;

/**
 * Main-thread work of the image editor. Kinds 0 and 1: the company theme was dropped or applied,
 * so the bars take the current colors again. Kind 2: the zoom changed, so the board is fitted to
 * the picture again.
 */
public final class ImageEditorUiTask implements Runnable {
    public final ImageEditorActivity activity;
    public final int kind;

    public ImageEditorUiTask(ImageEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            case 1:
                this.activity.refreshTopBar();
                this.activity.updateStatusBarColor();
                this.activity.updateNavigationBarColor();
                return;
            default:
                this.activity.updateEditorLayout();
                return;
        }
    }
}
