package com.dorvano.client.application;

import android.graphics.Bitmap;

import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Last step of taking a picture for a chat channel (kind 6): the picture read by the steps before,
 * with its orientation, goes on to the fragment. Nothing is sent when no picture could be read.
 */
public final class PictureResultBlock implements Blocks.Block {

    public final int kind;
    public final ExpertChatChannelFragment fragment;
    public final Bitmap[] pictures;
    public final int[] orientations;

    public PictureResultBlock(final int kind, final ExpertChatChannelFragment fragment, final Bitmap[] pictures, final int[] orientations) {
        this.kind = kind;
        this.fragment = fragment;
        this.pictures = pictures;
        this.orientations = orientations;
    }

    @Override
    public final void b() {
        final Bitmap picture = this.pictures[0];
        if (picture != null) {
            this.fragment.processPicture(this.orientations[0], picture);
        }
    }
}
