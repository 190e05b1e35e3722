package com.dorvano.client.layout.activities;

import android.graphics.Bitmap;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Last step of opening a chat room picture in the editor; see BitmapSaveOperation.
 */
public final class ChatBitmapSaveOperation implements Blocks.Block {
    public final BaseDrawerActivity parent;
    public final Bitmap[] bitmaps;
    public final int kind;

    public ChatBitmapSaveOperation(BaseDrawerActivity parent, Bitmap[] bitmaps, int kind) {
        this.parent = parent;
        this.bitmaps = bitmaps;
        this.kind = kind;
    }

    @Override
    public final void b() {
        BitmapSaveOperation.open(this.parent, this.bitmaps[0]);
    }
}
