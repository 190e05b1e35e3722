/*
 * Block with two uses, picked by constructor. Kind 0 rotates the bitmap in a one-element array by
 * the given degrees and puts the result back in that slot. Kind 1 forwards degrees, a Hook and a
 * completion to SocketEmitter.completeOperation. The Object fields hold different types for each
 * kind.
 */
package com.dorvano.client.layout.fragments.expert;

import android.graphics.Bitmap;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;

public final class ImageRotateBlock implements Blocks.Block {

    /**
     * Holds a Bitmap[] for kind 0 or a Hook for kind 1, and completion likewise holds a
     * LogTagSupplier for kind 0 or a Blocks.Completion for kind 1.
     */
    public final Object bitmaps;
    public final int degrees;
    public final Object completion;
    public final int kind;

    public ImageRotateBlock(final Bitmap[] bitmaps, final int degrees, final LogTagSupplier logTag) {
        this.kind = 0;
        this.bitmaps = bitmaps;
        this.degrees = degrees;
        this.completion = logTag;
    }

    public ImageRotateBlock(final int degrees, final Hook hook, final Blocks.Completion completion) {
        this.kind = 1;
        this.degrees = degrees;
        this.bitmaps = hook;
        this.completion = completion;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                final Bitmap[] bitmaps = (Bitmap[]) this.bitmaps;
                final int degrees = this.degrees;
                final LogTagSupplier logTag = (LogTagSupplier) this.completion;
                // Only slot 0 is used, and a null bitmap there means nothing is done.
                final Bitmap source = bitmaps[0];
                if (source != null) {
                    try {
                        Bitmap rotated = Images.b(source, degrees, false);
                        // When a different bitmap comes back, the old one is recycled and replaced
                        // in the slot; when the same object comes back, the slot is left as it is.
                        if (rotated != bitmaps[0]) {
                            bitmaps[0].recycle();
                            bitmaps[0] = rotated;
                        }
                    } catch (OutOfMemoryError outOfMemoryError) {
                        Logger2.error(logTag, "Failed to rotate picture.");
                    }
                }
                return;
            }
            default: {
                final Hook hook = (Hook) this.bitmaps;
                final int degrees2 = this.degrees;
                final Blocks.Completion completion = (Blocks.Completion) this.completion;
                SocketEmitter.completeOperation(degrees2, hook, completion);
            }
        }
    }

}
