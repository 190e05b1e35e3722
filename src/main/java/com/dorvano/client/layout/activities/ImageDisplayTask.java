package com.dorvano.client.layout.activities;

import android.widget.ImageView;

import com.jackfelle.jfkit.data.Image;

/**
 * Shows a loaded gallery image in its view on the UI thread. Kind 0 serves the full-screen gallery,
 * kind 1 the thumbnail gallery; both show the full image.
 */
public final class ImageDisplayTask implements Runnable {

    public final ImageView view;
    public final Image image;
    public final int kind;

    public ImageDisplayTask(final ImageView view, final Image image, final int kind) {
        this.kind = kind;
        this.view = view;
        this.image = image;
    }

    @Override
    public final void run() {
        this.view.setImageBitmap(this.image.getImage());
    }
}
