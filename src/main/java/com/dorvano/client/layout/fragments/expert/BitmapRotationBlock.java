package com.dorvano.client.layout.fragments.expert;

import android.graphics.Bitmap;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Images;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Rotates bitmaps[0] by the given degrees. The old bitmap is recycled only when a new one came
 * back; on OutOfMemoryError the slot keeps the unrotated bitmap.
 */
public final class BitmapRotationBlock implements Blocks.Block {
    public final Bitmap[] bitmaps;
    public final int orientation;
    public final LogTagSupplier logTag;

    public BitmapRotationBlock(Bitmap[] bitmaps, int orientation, LogTagSupplier logTag) {
        this.bitmaps = bitmaps;
        this.orientation = orientation;
        this.logTag = logTag;
    }

    @Override
    public final void b() {
        Bitmap original = this.bitmaps[0];
        if (original == null) {
            return;
        }
        try {
            Bitmap rotated = Images.b(original, this.orientation, false);
            if (rotated != original) {
                original.recycle();
                this.bitmaps[0] = rotated;
            }
        } catch (OutOfMemoryError e) {
            Logger2.error(this.logTag, "Failed to rotate picture.");
        }
    }
}
