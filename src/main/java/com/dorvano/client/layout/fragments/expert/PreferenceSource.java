package com.dorvano.client.layout.fragments.expert;

import android.graphics.Bitmap;

import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Kind 0 hands the loaded picture to the screen. Any other kind reposts itself as kind 0 onto the
 * main queue.
 */
public final class PreferenceSource implements Blocks.Block {
    public final ExpertChannelPictureFragment fragment;
    public final Bitmap[] picture;
    public final int kind;

    public PreferenceSource(ExpertChannelPictureFragment fragment, Bitmap[] picture, int kind) {
        this.fragment = fragment;
        this.picture = picture;
        this.kind = kind;
    }

    @Override
    public final void b() {
        if (this.kind == 0) {
            this.fragment.setPicture(this.picture[0]);
        } else {
            OperationQueue.getMainQueue().addOperation(new PreferenceSource(this.fragment, this.picture, 0));
        }
    }
}
